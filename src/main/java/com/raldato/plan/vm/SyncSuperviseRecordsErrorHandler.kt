/*
 * Prints the stack trace, then logs a fixed line tagged as a records sync error.
 */
package com.raldato.plan.vm

import com.effective.android.base.util.LogUtils

object SyncSuperviseRecordsErrorHandler : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        t.printStackTrace()
        LogUtils.d("PlanDetailVM", "syncRecords: error")
    }


}
