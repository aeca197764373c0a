/*
 * Gives BaseAdapter the same holder class and layout for every view type, so each PlanInfo row is
 * shown with PlanTodayItemViewHolder.
 */
package com.raldato.plan.ui.adapter

import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import kotlin.reflect.KClass

class PlanTodayItemAdapter : BaseAdapter<PlanTodayItemViewHolder, PlanInfo>() {

    override fun createViewHolder(viewType: Int): KClass<out PlanTodayItemViewHolder> {
        return PlanTodayItemViewHolder::class
    }

    override fun getViewHolderLayoutRes(viewType: Int): Int = R.layout.item_plan_today_item

}
