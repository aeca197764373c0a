/*
 * Error callback for the cloud-tip check; any throwable is swallowed without logging.
 */
package com.raldato.plan.vm

/**
 * 检查云端提示失败
 */
internal object CheckShowCloudTipErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // 忽略错误
    }
}
