/*
 * Logs the failure with the throwable's message, which prints as null when absent, then prints its
 * stack trace.
 */
package com.raldato.plan.vm

import com.effective.android.base.util.LogUtils

object SyncPlanPartnerErrorHandler : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        LogUtils.d("PlanDetailVM", "syncPlanPartner :error ${t.message}")
        t.printStackTrace()
    }


}
