/*
 * Swallows the throwable: nothing is logged, printed or rethrown.
 */
package com.raldato.plan.vm

object SyncRecordPzIgnoreError : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
    }


}
