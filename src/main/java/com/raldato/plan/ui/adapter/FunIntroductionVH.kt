/*
 * Shows a fixed row in PlanTodayAdapterV2's list that introduces a new feature and cannot be
 * dragged. Tapping it opens NewFunIntroduceActivity and stores false under the
 * "home_show_fun_introduction" preference.
 */
package com.raldato.plan.ui.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.R
import com.raldato.plan.ui.activity.NewFunIntroduceActivity
import com.raldato.plan.ui.item.ItemTouchViewHolder
import com.raldato.plan.utils.PlanUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.util.SharePreferencesUtil

class FunIntroductionVH(val adapter: PlanTodayAdapterV2, view: View) : RecyclerView.ViewHolder(view), ItemTouchViewHolder {

    init {
        itemView.setOnClickListener {
            NewFunIntroduceActivity.start(adapter.context)
            // The preference is written as false on every tap, not only the first one.
            SharePreferencesUtil.putBoolean(ContextProvider.globalContext, "home_show_fun_introduction", false)
        }
    }

    /**
     * data and position are not used, so every bind sets the same name, icon and background.
     */
    fun bindData(data: FunIntroductionItem, position: Int) {
        itemView.findViewById<TextView>(R.id.tv_name).text =adapter.context.getString(R.string.more_item_new_fun)
        itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_more_item_new_fun)
        itemView.findViewById<FrameLayout>(R.id.plan_layout).background = PlanUtils.getMiniDrawable("#FFF5F5F5")
        // The layout also has countdown and tag views, so all three are hidden for this row.
        itemView.findViewById<TextView>(R.id.tv_countdown_title).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.iv_tag).visibility = View.GONE
        itemView.findViewById<FrameLayout>(R.id.fl_count_down).visibility = View.GONE
    }

    /**
     * Reported through ItemTouchViewHolder so that this row cannot be dragged.
     */
    override fun canDrag() = false
}
