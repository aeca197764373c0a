/*
 * Adapter for the all-plans list, where every row inflates item_plan_all and is bound by
 * PlanAllViewHolder. It also keeps plan statistics keyed by plan id for holders to look up.
 */
package com.raldato.plan.ui.adapter

import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanStatistics
import com.raldato.plan.ui.viewholder.PlanAllViewHolder
import kotlin.reflect.KClass

open class PlanAllAdapter : BaseAdapter<PlanAllViewHolder, PlanAndExt>() {
    @JvmField
    var deletePlanClick: ((PlanInfo) -> Unit)? = null
    fun setDeletePlanClick(v: ((PlanInfo) -> Unit)?) { deletePlanClick = v }
    private val statisticsMap = mutableMapOf<String, PlanStatistics>()

    override fun getViewHolderLayoutRes(viewType: Int): Int {
        return R.layout.item_plan_all
    }

    override fun createViewHolder(viewType: Int): KClass<out PlanAllViewHolder> {
        return PlanAllViewHolder::class
    }

    fun setStatisticsMap(map: Map<String, PlanStatistics>) {
        // Replaces the old contents instead of merging, so an empty map clears all statistics.
        statisticsMap.clear()
        if (map.isNotEmpty()) {
            statisticsMap.putAll(map)
        }
    }

    fun getStatistics(planId: String?): PlanStatistics? {
        // A null or unknown plan id gives null.
        return planId?.let { statisticsMap[it] }
    }
}
