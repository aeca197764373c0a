/*
 * Logs a fixed debug line on failure, discarding the throwable and its message.
 */
package com.raldato.plan.vm

import com.effective.android.base.util.LogUtils

internal object LoadMyLocalRecordsByDateErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        LogUtils.d("PlanDetailVM", "loadMyLocalRecordsByDate: error")
    }
}
