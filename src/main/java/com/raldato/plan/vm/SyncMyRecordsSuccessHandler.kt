/*
 * Logs only how many records arrived, e.g. "success:3" for three; the records are not changed.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.bean.Record
import com.effective.android.base.util.LogUtils

object SyncMyRecordsSuccessHandler : (List<Record>) -> Unit {
    override fun invoke(records: List<Record>) {
        LogUtils.d("PlanDetailVM", "sysMyRecords: success:${records.size}")
    }


}
