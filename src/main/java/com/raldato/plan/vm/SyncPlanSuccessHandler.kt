/*
 * Logs a fixed success line only; the received plan info is neither stored nor inspected.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.bean.PlanInfo
import com.effective.android.base.util.LogUtils

object SyncPlanSuccessHandler : (PlanInfo) -> Unit {
    override fun invoke(planInfo: PlanInfo) {
        LogUtils.d("PlanDetailVM", "syncPlan: success")
    }


}
