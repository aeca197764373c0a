/*
 * Throwable callback that prints the stack trace to standard error.
 */
package com.raldato.plan.vm

private object StackTraceLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
