/*
 * Takes the true or false result of a nickname update; on true it closes the edit dialog, stores
 * the alias locally, reloads the plan detail and scrolls the list to the top.
 */
package com.raldato.plan.ui.activity

import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.dialog.SingleLineEditDialog
import com.raldato.plan.vm.PlanDetailVM
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.view.dialog.LoadingMaker

internal class NickUpdateResultHandler(
        private val activity: PlanDetailActivity,
        private val dialog: SingleLineEditDialog,
        private val ext: PlanAndExt,
        private val nick: String
) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        // Hidden before branching, so a false result never leaves the loading indicator showing.
        LoadingMaker.hideLoading()
        if (it) {
            ToastUtils.show(activity, "设置成功")
            dialog.dismissAllowingStateLoss()
            // A null planId is stored under an empty string.
            UserState.resetUserAlias(Sdks.getAccount().uid, ext.planId ?: "", nick)
            (activity.viewModel as PlanDetailVM).loadData(ext)
            activity.recordAdapter.notifyDataSetChanged()
            activity.findViewById<RecyclerView>(R.id.rv_list).scrollToPosition(0)
        } else {
            ToastUtils.show(activity, "设置失败，请稍后再试")
        }
        LogUtils.d("AccountRepository", "updateAlias: code =  $it")
    }

}
