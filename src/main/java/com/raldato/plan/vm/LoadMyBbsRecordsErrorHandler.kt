/*
 * Error callback for pulling bbs records; it logs a fixed debug line and drops the throwable's
 * details.
 */
package com.raldato.plan.vm

import com.effective.android.base.util.LogUtils

/**
 * 拉取失败
 */
internal object LoadMyBbsRecordsErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        LogUtils.d("PlanDetailVM", "loadMyBbsRecords: error")
    }
}
