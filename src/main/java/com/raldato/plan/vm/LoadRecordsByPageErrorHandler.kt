/*
 * Prints the stack trace, then logs a fixed debug line; the throwable's message is not logged.
 */
package com.raldato.plan.vm

import com.effective.android.base.util.LogUtils

internal object LoadRecordsByPageErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        it.printStackTrace()
        LogUtils.d("PlanDetailVM", "loadRecordsByPage: error")
    }
}
