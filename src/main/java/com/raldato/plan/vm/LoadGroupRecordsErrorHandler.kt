/*
 * Error callback for fetching team member info; it only prints the stack trace.
 */
package com.raldato.plan.vm

/**
 * 获取团队成员信息失败
 */
internal object LoadGroupRecordsErrorHandler : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        t.printStackTrace()
    }
}
