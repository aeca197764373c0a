/*
 * Supplies a list of feature entries, each with a title, an icon and a click action, on top of
 * BaseAdapter. Every view type uses the item_plan_today_item layout, and BaseAdapter builds
 * AwesomeFunViewHolder through its View constructor. Binding fills the title and icon and hides
 * the countdown and tag views.
 */
package com.raldato.plan.ui.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.raldato.plan.R
import com.raldato.plan.ui.viewholder.BaseViewHolder
import com.raldato.plan.utils.PlanUtils
import kotlin.reflect.KClass

open class AwesomeFunAdapter : BaseAdapter<AwesomeFunAdapter.AwesomeFunViewHolder, AwesomeFunAdapter.AwesomeFunItem>() {

    /**
     * Entries added here always have new set to false, so the "New" tip stays hidden unless a
     * caller changes the flag on the item.
     */
    fun add(title: String, resIconInt: Int, clickListener: () -> Unit) {
        dataList.add(AwesomeFunItem(title, resIconInt, false, clickListener))
    }

    fun clear() {
        dataList.clear()
    }

    override fun getViewHolderLayoutRes(viewType: Int): Int {
        return R.layout.item_plan_today_item
    }

    override fun createViewHolder(viewType: Int): KClass<out AwesomeFunViewHolder> {
        return AwesomeFunViewHolder::class
    }

    open class AwesomeFunViewHolder(itemView: View) : BaseViewHolder<AwesomeFunItem>(itemView) {

        /**
         * Each view is set on every bind, including the "New" tip in both states, so a recycled
         * row keeps nothing from its previous item.
         */
        override fun bindData(data: AwesomeFunItem) {
            super.bindData(data)
            itemView.findViewById<TextView>(R.id.tv_name).text = data.title
            itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(data.resIconInt)
            itemView.findViewById<FrameLayout>(R.id.plan_layout)
                .setBackground(PlanUtils.getMiniDrawable("#FFF5F5F5"))
            itemView.findViewById<TextView>(R.id.tv_countdown_title).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.iv_tag).visibility = View.GONE
            itemView.findViewById<FrameLayout>(R.id.fl_count_down).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_new_tip).visibility =
                if (data.new) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tv_new_tip).text = "New"
            // This replaces the listener that BaseAdapter put on the same itemView, so a tap runs
            // the item's own action rather than the adapter's clickListener.
            itemView.setOnClickListener {
                data.clickListener?.invoke()
            }
        }
    }

    /**
     * A null clickListener makes a tap on the row do nothing.
     */
    open class AwesomeFunItem(
        var title: String,
        var resIconInt: Int,
        var new: Boolean = false,
        var clickListener: (() -> Unit)? = null
    )
}
