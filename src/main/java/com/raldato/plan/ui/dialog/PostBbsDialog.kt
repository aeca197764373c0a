/*
 * Reuses the headwear dialog layout to announce a published plan, relabelling its title and second
 * button. OK just closes the dialog. The other button opens PlanDetailActivity for a type 5
 * PlanInfo and then closes. Both buttons use dismissAllowingStateLoss, so closing also works after
 * state has been saved.
 */
package com.raldato.plan.ui.dialog

import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.activity.PlanDetailActivity
import com.effective.android.base.view.dialog.AbsDialogFragment

class PostBbsDialog : AbsDialogFragment() {

    override fun layout(): Int = R.layout.dialog_get_headwear_layout

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_title).text = context?.getString(R.string.publish_plan_success)
        requireView().findViewById<TextView>(R.id.tv_to_wear).text = context?.getString(R.string.publish_go_to_bbs)
        requireView().findViewById<TextView>(R.id.tv_ok).setOnClickListener { dismissAllowingStateLoss() }
        requireView().findViewById<TextView>(R.id.tv_to_wear).setOnClickListener {
            PlanDetailActivity.start(context, PlanInfo().apply {
                type = 5
                // The plaza plan id comes from operationConfig. If that value is null or empty,
                // the fixed id in the else branch is used instead.
                if (!TextUtils.isEmpty(HomeState.operationConfig.plazaPlan)) {
                    planId = HomeState.operationConfig.plazaPlan
                } else {
                    planId = "072bc269ebee037ec485-14c0be2ce24c297e"
                }
            })
            dismissAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        // The window is centered and its background made transparent, so only the layout's own
        // shape shows.
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
