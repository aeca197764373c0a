/*
 * Logs only the number of VIP records received, e.g. success:2 for two; nothing is stored.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.bean.Record
import com.effective.android.base.util.LogUtils

object VipRecordsSuccessHandler : (List<Record>) -> Unit {
    override fun invoke(records: List<Record>) {
        LogUtils.d("PlanDetailVM", "sysMyRecordsVip: success:${records.size}")
    }


}
