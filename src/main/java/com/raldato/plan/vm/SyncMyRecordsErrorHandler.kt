/*
 * Logs one fixed error line and discards the throwable's message and stack trace.
 */
package com.raldato.plan.vm

import com.effective.android.base.util.LogUtils

object SyncMyRecordsErrorHandler : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        LogUtils.d("PlanDetailVM", "sysMyRecords: error")
    }


}
