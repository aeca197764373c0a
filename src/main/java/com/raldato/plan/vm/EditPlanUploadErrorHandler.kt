/*
 * Error callback for uploading an edited plan; it only prints the stack trace.
 */
package com.raldato.plan.vm

/**
 * 编辑计划上传失败
 */
internal object EditPlanUploadErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
