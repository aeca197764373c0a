/*
 * Error callback that logs the throwable's message under a debug tag, then prints its stack trace.
 */
package com.raldato.plan.vm

import com.effective.android.base.util.LogUtils

internal object LoadPlanPartnerErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        LogUtils.d("PlanDetailVM", "loadPlanPartner: error: ${it.message}")
        it.printStackTrace()
    }
}
