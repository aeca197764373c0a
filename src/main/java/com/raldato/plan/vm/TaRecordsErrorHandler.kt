package com.raldato.plan.vm

import com.effective.android.base.util.LogUtils

object TaRecordsErrorHandler : (Throwable) -> Unit {
    /**
     * Reuses the sysMyRecords message, so logs match SyncMyRecordsErrorHandler's.
     */
    override fun invoke(t: Throwable) {
        LogUtils.d("PlanDetailVM", "sysMyRecords: error")
    }


}
