/*
 * Error callback for loading client data; it only prints the stack trace.
 */
package com.raldato.plan.vm

/**
 * 加载数据失败
 */
internal object LoadDataClientErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
