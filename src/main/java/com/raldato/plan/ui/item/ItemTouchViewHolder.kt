package com.raldato.plan.ui.item

/**
 * Lets a ViewHolder refuse dragging in CommonDragHelperCallback by returning false from canDrag.
 */
interface ItemTouchViewHolder {
    fun canDrag(): Boolean
}
