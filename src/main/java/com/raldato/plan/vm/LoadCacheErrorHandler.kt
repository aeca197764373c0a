/*
 * Error callback for loading the cache; it only prints the stack trace.
 */
package com.raldato.plan.vm

/**
 * 加载缓存失败
 */
internal object LoadCacheErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
