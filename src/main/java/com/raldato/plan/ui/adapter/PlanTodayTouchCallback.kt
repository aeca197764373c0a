/*
 * Handles drag reordering for PlanTodayAdapterV2. Each onMove step moves one entry in the
 * adapter's list and gives a dragged plan the category of its drop position, refusing drops on the
 * top row or inside collapsed categories. onSelectedChanged records the start and the last target,
 * and when the drag settles it reports the final position and whether any category changed, then
 * clears that state.
 */
package com.raldato.plan.ui.adapter

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.data.bean.PlanExt
import com.raldato.plan.ui.item.ItemTouchViewHolder

class PlanTodayTouchCallback(val adapter: PlanTodayAdapterV2) : ItemTouchHelper.Callback() {

    /**
     * Rows at or above this index are never drop targets, so the first row stays in place.
     */
    private var stickyPosition = 0

    @JvmField
    var dragChangedListener: ((changeCategory: Boolean, position: Int) -> Unit)? = null
    fun setDragChangedListener(v: ((changeCategory: Boolean, position: Int) -> Unit)?) { dragChangedListener = v }

    var changeCategory = false

    private var lastDragFrom: Int? = null
    private var lastDragTo: Int? = null

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Holders that are not ItemTouchViewHolder can be dragged, and swipe flags are always
        // zero.
        val can = (viewHolder as? ItemTouchViewHolder)?.canDrag() ?: true
        return if (can) {
            makeMovementFlags(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                0
            )
        } else {
            makeMovementFlags(
                0, 0
            )
        }
    }

    override fun onMove(
        parent: RecyclerView,
        from: RecyclerView.ViewHolder,
        to: RecyclerView.ViewHolder
    ): Boolean {
        val fromPos = from.bindingAdapterPosition
        val toPos = to.bindingAdapterPosition
        if (toPos <= stickyPosition) return false
        val (categoryExpand, targetCategoryId) = adapter.getTargetState(fromPos, toPos)
        // A collapsed target category hides its rows, so the drop is refused.
        if (!categoryExpand) {
            return false
        }
        val data = adapter.data
        val item = data[fromPos]
        data.remove(item)
        data.add(toPos, item)
        val categoryId = targetCategoryId
        val itemAndExt = (item as? PlanItem)?.planAndExt
        if (itemAndExt != null) {
            val ext = itemAndExt.ext ?: PlanExt()
            ext.extPlanId = itemAndExt.planId
            // 拖拽后的分类存在 说明没有改变
            val orgCategoryId = itemAndExt.ext?.categoryId
            // For example, a plan in category 3 dropped next to a row of category 5 gets stay
            // false, lastCategoryId 3 and categoryId 5. A plan without an ext never stays.
            val stay = orgCategoryId != null && categoryId == orgCategoryId
            if (!stay) {
                // Once true, this stays true for the rest of the gesture even if the plan returns
                // to its first category, and only the idle state resets it.
                changeCategory = true
                ext.lastCategoryId = itemAndExt.ext?.categoryId
            }
            ext.categoryId = categoryId
            itemAndExt.ext = ext
        }
        adapter.notifyItemMoved(fromPos, toPos)
        lastDragTo = toPos
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)

        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            lastDragFrom = viewHolder.bindingAdapterPosition
        }

        if (viewHolder == null && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            val from = lastDragFrom ?: -1
            val to = lastDragTo ?: -1
            // A drag that ends where it started, such as 4 to 4, or that never moved, reports
            // nothing.
            if (from >= 0 && to >= 0 && from != to) {
                dragChangedListener?.invoke(changeCategory, to)
            }
            lastDragFrom = null
            lastDragTo = null
            changeCategory = false
        }
    }
}
