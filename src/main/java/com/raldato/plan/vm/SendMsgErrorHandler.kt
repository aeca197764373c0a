/*
 * Handles a failed send by printing the stack trace and showing a fixed toast through the global
 * context.
 */
package com.raldato.plan.vm

import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils

object SendMsgErrorHandler : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        t.printStackTrace()
        ToastUtils.show(ContextProvider.getGlobalContext(), "发送失败")
    }


}
