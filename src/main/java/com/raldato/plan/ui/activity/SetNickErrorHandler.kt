/*
 * Handles a failed nickname update on the plan detail screen. It hides the loading indicator,
 * shows a try-again-later toast and logs the full stack trace.
 */
package com.raldato.plan.ui.activity

import android.util.Log
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.view.dialog.LoadingMaker

internal class SetNickErrorHandler(private val activity: PlanDetailActivity) : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        LoadingMaker.hideLoading()
        ToastUtils.show(activity, "设置失败，请稍后再试")
        LogUtils.d(TAG, "updateAlias error: ${Log.getStackTraceString(e)}")
    }

    private val TAG = "AccountRepository"
}
