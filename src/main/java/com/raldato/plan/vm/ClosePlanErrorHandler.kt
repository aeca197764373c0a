/*
 * Error callback for closing a plan: a kick-login failure posts a KickLoginEvent on the event bus,
 * and any other error only prints its stack trace.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.event.KickLoginEvent
import com.effective.android.base.util.EventbusUtils

/**
 * 关闭计划失败
 */
internal object ClosePlanErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Compares the exact message text, so any other wording or error code falls through to
        // printing.
        if (it.message == "kick login(errorCode=101)") {
            EventbusUtils.post(KickLoginEvent())
        } else {
            it.printStackTrace()
        }
    }
}
