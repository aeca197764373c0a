package com.raldato.plan.vm

internal object RestartPlanErrorHandler : (Throwable) -> Unit {

    /**
     * Only prints the stack trace; the local plan is left unchanged.
     */
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
