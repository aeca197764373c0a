package com.raldato.plan.vm

import com.effective.android.base.util.LogUtils

object LoadPageMyRecordsErrorHandler : (Throwable) -> Unit {
    /**
     * Same message as SyncMyRecordsErrorHandler, so its log lines look identical.
     */
    override fun invoke(t: Throwable) {
        LogUtils.d("PlanDetailVM", "sysMyRecords: error")
    }


}
