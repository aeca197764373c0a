package com.raldato.plan.vm

/**
 * Only prints the stack trace; the group sync failure is not logged.
 */
internal object SyncMyGroupError : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        t.printStackTrace()
    }
}
