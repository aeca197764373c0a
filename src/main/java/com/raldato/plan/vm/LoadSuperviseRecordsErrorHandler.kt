/*
 * Error callback that only prints the throwable's stack trace, with no logging.
 */
package com.raldato.plan.vm

internal object LoadSuperviseRecordsErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }

}
