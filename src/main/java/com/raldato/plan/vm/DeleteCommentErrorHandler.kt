/*
 * Error callback for deleting a comment; it only prints the stack trace.
 */
package com.raldato.plan.vm

/**
 * 删除评论失败
 */
internal object DeleteCommentErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
