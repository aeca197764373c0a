/*
 * Handles a failed nickname update by hiding the loading indicator, showing a failure toast and
 * logging the stack trace under the update's tag.
 */
package com.raldato.plan.ui.activity

import android.util.Log
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.view.dialog.LoadingMaker

internal class NickUpdateErrorHandler(
        private val activity: PlanDetailActivity
) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        LoadingMaker.hideLoading()
        ToastUtils.show(activity, "设置失败，请稍后再试")
        LogUtils.d("AccountRepository", "updateAlias error: ${Log.getStackTraceString(error)}")
    }

}
