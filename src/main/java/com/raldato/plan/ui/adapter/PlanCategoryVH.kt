/*
 * A view holder for a category header row. Tapping the title opens the category screen. The close
 * icon asks the adapter to toggle the category's expanded state, and the adapter's answer also
 * sets the icon's rotation on each bind. These rows refuse dragging.
 */
package com.raldato.plan.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.R
import com.raldato.plan.ui.activity.PlanCategoryActivity
import com.raldato.plan.ui.item.ItemTouchViewHolder

class PlanCategoryVH(val adapter: PlanTodayAdapterV2, view: View) :
    RecyclerView.ViewHolder(view),
    ItemTouchViewHolder {

        init {
        // The title listener is set once, when the holder is created, because it only needs the
        // adapter's context, not the bound data.
        itemView.findViewById<TextView>(R.id.tv_category).setOnClickListener {
            PlanCategoryActivity.start(adapter.context)
        }
        }
    fun bindData(data: CategoryItem, position: Int) {

        itemView.findViewById<TextView>(R.id.tv_category).text = data.category.name

        itemView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            adapter.switchCategoryExpand(data.category)
        }

        val categoryExpand = adapter.isCategoryExpand(data.category.id)
        // An expanded category shows the icon unrotated (0°), and a collapsed one shows it flipped
        // by 180°.
        itemView.findViewById<ImageView>(R.id.iv_close).rotation = if (categoryExpand) 0f else 180f
    }

    override fun canDrag(): Boolean {
        return false
    }

}
