/*
 * Handles the boolean outcome of a nickname update on the plan detail screen. Loading is hidden in
 * both cases. On success, the dialog closes, the stored user alias for this plan is reset, plan
 * data reloads, and the record list refreshes and scrolls to the top. On failure, only a try-again
 * toast is shown.
 */
package com.raldato.plan.ui.activity

import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.dialog.SingleLineEditDialog
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.view.dialog.LoadingMaker

internal class SetNickResultHandler(
    private val activity: PlanDetailActivity,
    private val dialog: SingleLineEditDialog,
    private val ext: PlanAndExt,
    private val nick: String
) : Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        LoadingMaker.hideLoading()
        if (result) {
            ToastUtils.show(activity, "设置成功")
            dialog.dismissAllowingStateLoss()
            UserState.resetUserAlias(
                Sdks.account.uid,
                ext.planId ?: "",
                nick
            )
            activity.viewModel.loadData(ext)
            activity.recordAdapter.notifyDataSetChanged()
            activity.findViewById<RecyclerView>(R.id.rv_list).scrollToPosition(0)
        } else {
            ToastUtils.show(activity, "设置失败，请稍后再试")
        }
        // Logs the outcome in both cases.
        LogUtils.d(TAG, "updateAlias: code =  $result")
    }

    private val TAG = "AccountRepository"
}
