/*
 * Error callback that prints the stack trace, then logs a fixed debug message.
 */
package com.raldato.plan.vm

import com.effective.android.base.util.LogUtils

internal object SavePlanExtError : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        t.printStackTrace()
        LogUtils.d("PlanFragmentVM", "savePlanExt: error")
    }
}
