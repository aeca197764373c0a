/*
 * Error callback for a report request that prints the stack trace and shows a fixed toast through
 * the global context.
 */
package com.raldato.plan.vm

import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils

internal object ReportErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        it.printStackTrace()
        ToastUtils.show(ContextProvider.getGlobalContext(), "举报失败,请检查网络状态")
    }
}
