package com.raldato.plan.vm

import com.raldato.plan.data.bean.Record
import com.effective.android.base.util.LogUtils

object LoadPageMyRecordsSuccessHandler : (List<Record>) -> Unit {
    /**
     * Output matches SyncMyRecordsSuccessHandler; only the record count is logged.
     */
    override fun invoke(records: List<Record>) {
        LogUtils.d("PlanDetailVM", "sysMyRecords: success:${records.size}")
    }


}
