/*
 * Only prints the throwable's stack trace; nothing is logged or shown.
 */
package com.raldato.plan.vm

object SyncTodayClockUidsErrorHandler : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        t.printStackTrace()
    }


}
