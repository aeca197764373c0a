/*
 * Success callback for supervise record loads that publishes the loaded list, and for supervise
 * plans its statistics, to the view model's LiveData.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.Record
import com.raldato.plan.utils.PlanUtils
import com.effective.android.base.util.LogUtils
import kotlin.Pair

internal class LoadSuperviseRecordsSuccessHandler(
    private val info: PlanInfo,
    private val planDetailVm: PlanDetailVM
) : (List<Record>) -> Unit {

    override fun invoke(list: List<Record>) {
        LogUtils.d("PlanDetailVM", "loadSuperviseRecords:${list.size}")
        // Statistics are computed and posted only for supervise-type plans; other plan types skip
        // them.
        if (info.type == PlanUtils.TYPE_SUPERVISE) {
            val statistics = planDetailVm.updateStatistics(list, info)
            // postValue lets this run off the main thread; the list and its statistics go out
            // together as one pair.
            planDetailVm._taRecordStatisticsLd.postValue(Pair(list, statistics))
        }
        // The raw list is posted for every plan type, after the statistics when they apply.
        planDetailVm._recordListviewLd.postValue(list)
    }

}
