/*
 * Error callback that prints the stack trace and logs a fixed debug line under the PlanFragmentVM
 * tag.
 */
package com.raldato.plan.vm

import com.effective.android.base.util.LogUtils

internal object LoadAllStatisticsError : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        t.printStackTrace()
        LogUtils.d("PlanFragmentVM", "loadAllStatistics: error")
    }
}
