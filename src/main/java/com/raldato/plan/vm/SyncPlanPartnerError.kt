/*
 * Error callback that only prints the throwable's stack trace and logs nothing.
 */
package com.raldato.plan.vm

internal object SyncPlanPartnerError : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        t.printStackTrace()
    }
}
