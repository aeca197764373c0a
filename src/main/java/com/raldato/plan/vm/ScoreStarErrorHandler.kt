/*
 * Error callback that only prints the stack trace of a failed star score.
 */
package com.raldato.plan.vm

internal object ScoreStarErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
