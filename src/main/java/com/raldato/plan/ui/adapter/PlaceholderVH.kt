/*
 * Holds a placeholder row for PlanTodayAdapterV2, and the row can never be dragged.
 */
package com.raldato.plan.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.ui.item.ItemTouchViewHolder

/**
 * 占位ViewHolder
 */
class PlaceholderVH(val adapter: PlanTodayAdapterV2, view: View) : RecyclerView.ViewHolder(view),
    ItemTouchViewHolder {

    override fun canDrag(): Boolean {
        return false
    }
}
