/*
 * Success callback that hands the received statistics list to the shared HomeState instance for
 * storage, then logs how many items arrived.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.bean.PlanStatistics
import com.raldato.plan.data.state.HomeState
import com.effective.android.base.util.LogUtils

internal object LoadAllStatisticsSuccess : (List<PlanStatistics>) -> Unit {
    override fun invoke(it: List<PlanStatistics>) {
        HomeState.get().run {
            storePlansStatistics(it)
        }
        LogUtils.d("PlanFragmentVM", "loadAllStatistics: size = ${it.size}")
    }
}
