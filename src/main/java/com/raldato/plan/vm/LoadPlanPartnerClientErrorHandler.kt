/*
 * Error callback that only prints the stack trace; nothing is logged or shown.
 */
package com.raldato.plan.vm

internal object LoadPlanPartnerClientErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
