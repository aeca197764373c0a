/*
 * Error callback for loading creator info; it only prints the stack trace.
 */
package com.raldato.plan.vm

/**
 * 加载创建者信息失败
 */
internal object LoadCreatorErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
