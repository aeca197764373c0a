/*
 * Logs a fixed VIP records error line and drops the throwable's details.
 */
package com.raldato.plan.vm

import com.effective.android.base.util.LogUtils

object VipRecordsErrorHandler : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        LogUtils.d("PlanDetailVM", "sysMyRecordsVip: error")
    }


}
