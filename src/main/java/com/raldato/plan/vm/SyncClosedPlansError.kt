/*
 * Error callback that prints the stack trace, then logs a debug line with no detail.
 */
package com.raldato.plan.vm

import com.effective.android.base.util.LogUtils

internal object SyncClosedPlansError : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        t.printStackTrace()
        LogUtils.d("PlanFragmentVM", "loadClosedPlans: ")
    }
}
