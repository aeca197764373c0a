/*
 * Error callback for handling a check result; it only prints the stack trace.
 */
package com.raldato.plan.vm

/**
 * 处理检查结果失败
 */
internal object HandleCheckResultErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
