/*
 * Success callback that ignores its Unit argument and only logs a debug line.
 */
package com.raldato.plan.vm

import com.effective.android.base.util.LogUtils

internal object SavePlanExtSuccess : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        LogUtils.d("PlanFragmentVM", "savePlanExt: success")
    }
}
