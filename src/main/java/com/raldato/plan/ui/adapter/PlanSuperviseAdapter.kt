/*
 * Lists titled groups of PlanInfo, inflating each row from item_plan_supervise into a
 * PlanSuperviseViewHolder through the BaseAdapter hooks. add and clear edit getDataList() directly
 * and make no notify call themselves.
 */
package com.raldato.plan.ui.adapter

import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.ui.viewholder.PlanSuperviseViewHolder

import kotlin.reflect.KClass

open class PlanSuperviseAdapter : BaseAdapter<PlanSuperviseViewHolder, PlanSuperviseAdapter.PlanSuperviseItem>() {
    var titleList = arrayListOf<String>()
    var innerClickListener: OnItemClickListener<PlanInfo>? = null

    /**
     * data is nullable, so a group may have a title and no plans.
     */
    open class PlanSuperviseItem(var title: String, var data: List<PlanInfo>?) {}

    fun add(title: String, data: List<PlanInfo>?) {
        getDataList().add(PlanSuperviseItem(title, data))
    }

    fun clear() {
        getDataList().clear()
    }

    override fun getViewHolderLayoutRes(viewType: Int): Int {
        return R.layout.item_plan_supervise
    }

    override fun createViewHolder(viewType: Int): KClass<out PlanSuperviseViewHolder> {
        return PlanSuperviseViewHolder::class
    }
}
