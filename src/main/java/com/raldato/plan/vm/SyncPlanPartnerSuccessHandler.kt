/*
 * Applies a fetched executor list to a plan, and persists it and reloads partners only when the
 * list changed.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.effective.android.base.util.LogUtils

class SyncPlanPartnerSuccessHandler(
    private val info: PlanInfo,
    private val planDetailVM: PlanDetailVM
) : (List<String>) -> Unit {
    override fun invoke(executorList: List<String>) {
        // List equality compares elements in order, so the same ids in a different order count as
        // a change.
        if (executorList != info.executorList) {
            info.executorList = executorList
            Repository.get().insertPlan(info)
            LogUtils.d(
                "PlanDetailVM",
                "syncPlanPartner :同步计划参与者成功 $executorList"
            )
            planDetailVM.loadPlanPartner(info)
        } else {
            LogUtils.d("PlanDetailVM", "syncPlanPartner: 同步计划参与者成功-UP-TO-DATE")
        }
    }


}
