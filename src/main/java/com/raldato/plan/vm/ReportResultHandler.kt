/*
 * Logs a report result and shows a fixed toast, one message for true and another for false.
 */
package com.raldato.plan.vm

import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.LogUtils

internal object ReportResultHandler : (Boolean) -> Unit {

    override fun invoke(b: Boolean) {
        LogUtils.i("PlanFragmentVM", " syncTodayClockUids: success:$b")
        // Uses the global context, so no activity reference is needed to show the toast.
        ToastUtils.show(
            ContextProvider.getGlobalContext(),
            if (b) "举报成功"
            else "举报失败，请稍后尝试"
        )
    }
}
