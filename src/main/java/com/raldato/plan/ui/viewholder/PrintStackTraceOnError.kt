/*
 * A (Throwable) -> Unit error callback that only prints the stack trace.
 */
package com.raldato.plan.ui.viewholder

internal object PrintStackTraceOnError : (Throwable) -> Unit {

    override fun invoke(t: Throwable) {
        t.printStackTrace()
    }
}
