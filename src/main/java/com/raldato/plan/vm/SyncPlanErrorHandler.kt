/*
 * Prints the throwable's stack trace first, then logs a fixed sync-error line.
 */
package com.raldato.plan.vm

import com.effective.android.base.util.LogUtils

object SyncPlanErrorHandler : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        t.printStackTrace()
        LogUtils.d("PlanDetailVM", "syncPlan: error")
    }

}
