/*
 * Error callback for achieving a supervise goal; every throwable is silently discarded.
 */
package com.raldato.plan.vm

/**
 * 达成目标失败
 */
internal object AchieveSuperviseGoalErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // 忽略错误
    }
}
