/*
 * Error callback that only prints the received throwable's stack trace.
 */
package com.raldato.plan.vm

internal object HandlePlanOrderAndCategoryDelayError : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        t.printStackTrace()
    }
}
