/*
 * Groups plans into titled sections, one PlanTodayItem per section, and binds every section with
 * the same item_plan_today layout and PlanTodayViewHolder whatever the view type. Callers fill it
 * through add and empty it through clear, and neither method calls a notify method itself.
 */
package com.raldato.plan.ui.adapter

import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.ui.item.ItemTouchHelperCallback
import com.raldato.plan.ui.viewholder.PlanTodayViewHolder
import kotlin.reflect.KClass

open class PlanOneOtherAdapter : BaseAdapter<PlanTodayViewHolder, PlanOneOtherAdapter.PlanTodayItem>() {

    var titleList = arrayListOf<String>()
    var innerClickListener: BaseAdapter.OnItemClickListener<PlanInfo>? = null
    var innerDragListener: ItemTouchHelperCallback.OnDragMoveListener<PlanInfo>? = null

    /**
     * Appends one section at the end. A null data list is stored as given, so the binding code has
     * to handle a section with no plans.
     */
    fun add(title: String, data: MutableList<PlanInfo>?) {
        dataList.add(PlanTodayItem(title, data))
    }

    fun clear() {
        dataList.clear()
    }

    override fun getViewHolderLayoutRes(viewType: Int): Int {
        return R.layout.item_plan_today
    }

    override fun createViewHolder(viewType: Int): KClass<out PlanTodayViewHolder> {
        return PlanTodayViewHolder::class
    }

    /**
     * Section model. Both fields are var, so an item can still be changed after it is added.
     */
    open class PlanTodayItem(var title: String, var data: MutableList<PlanInfo>?)

}
