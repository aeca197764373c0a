/*
 * Error callback for deleting a like; it only prints the stack trace.
 */
package com.raldato.plan.vm

/**
 * 删除点赞失败
 */
internal object DeleteLikeErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
