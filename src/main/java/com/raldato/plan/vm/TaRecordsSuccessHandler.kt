/*
 * Logs only the list's size, e.g. success:0 for an empty list; the records are not stored or
 * modified.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.bean.Record
import com.effective.android.base.util.LogUtils

object TaRecordsSuccessHandler : (List<Record>) -> Unit {
    /**
     * Reuses the sysMyRecords message; output matches SyncMyRecordsSuccessHandler.
     */
    override fun invoke(records: List<Record>) {
        LogUtils.d("PlanDetailVM", "sysMyRecords: success:${records.size}")
    }


}
