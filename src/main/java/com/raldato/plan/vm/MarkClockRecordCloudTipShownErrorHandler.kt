/*
 * Error callback that swallows the throwable without logging or rethrowing.
 */
package com.raldato.plan.vm

internal object MarkClockRecordCloudTipShownErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        // no ops
    }
}
