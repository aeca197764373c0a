/*
 * Shows a bottom sheet of ways to start a plan and routes each tap to a screen. Tile listeners
 * store a code in selectType and pass it to PlanModelActivity.start; the plaza tile instead opens
 * PlanDetailActivity for the configured plaza plan. After starting, most tiles fire the close
 * button's click, so dismissal runs through one listener. onCreate sets the frameless style, and
 * onCreateDialog pins the window to the bottom at full width.
 */
package com.raldato.plan.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.activity.PlanDetailActivity
import com.raldato.plan.ui.activity.PlanModelActivity
import com.effective.android.base.ContextProvider
import com.effective.android.base.view.dialog.AbsDialogFragment
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog

class SelectPlanTypeDialog : AbsDialogFragment() {

    /**
     * Shared by the tile listeners: fl_my sets 0, fl_for_other sets 1, and fl_share sets 2 only
     * when the uid is not "0".
     */
    var selectType = 0

    companion object {
        fun show(fragment: Fragment) {
            val dialog = SelectPlanTypeDialog()
            dialog.show(fragment.childFragmentManager, "SelectPlanTypeDialog")
        }

        fun show(activity: AppCompatActivity) {
            val dialog = SelectPlanTypeDialog()
            dialog.show(activity.supportFragmentManager, "SelectPlanTypeDialog")
        }
    }

    override fun initView() {
        // TextUtils.isEmpty is true for null as well as empty text, so the plaza row is shown only
        // when a plaza plan id is configured.
        if (!TextUtils.isEmpty(HomeState.operationConfig.plazaPlan)) {
            view!!.findViewById<LinearLayout>(R.id.layout_for_plaza).visibility = View.VISIBLE
        }
        view!!.findViewById<ImageView>(R.id.fl_close).setOnClickListener {
            dismiss()
        }

        view!!.findViewById<ImageView>(R.id.fl_my).setOnClickListener {
            selectType = 0
            PlanModelActivity.start(activity!!, selectType)
            view!!.findViewById<ImageView>(R.id.fl_close).callOnClick()
        }

        view!!.findViewById<ImageView>(R.id.fl_for_other).setOnClickListener {
            selectType = 1
            // Opens a two-option sheet; both options start with type 1, differ only in the boolean
            // flag, and leave this dialog open.
            SimpleOptionSheetDialog.show(
                requireFragmentManager(),
                ContextProvider.getGlobalContext().getString(R.string.supervise_me_do), {
                    PlanModelActivity.start(requireContext(), selectType, true)
                },
                ContextProvider.getGlobalContext().getString(R.string.supervise_ta_do), {
                    PlanModelActivity.start(requireContext(), selectType, false)
                }
            )
        }

        view!!.findViewById<ImageView>(R.id.fl_share).setOnClickListener {
            // For uid "0", selectType keeps whatever an earlier tap set, 0 by default, and the
            // start call below gets that value.
            if (Sdks.account.uid != "0") {
                selectType = 2
            }
            PlanModelActivity.start(activity!!, selectType)
            view!!.findViewById<ImageView>(R.id.fl_close).callOnClick()
        }

        view!!.findViewById<ImageView>(R.id.fl_for_plaza).setOnClickListener {
            val planInfo = PlanInfo()
            planInfo.type = 5
            planInfo.planId = HomeState.operationConfig.plazaPlan
            PlanDetailActivity.start(activity, planInfo)
            view!!.findViewById<ImageView>(R.id.fl_close).callOnClick()
        }
    }

    override fun layout(): Int {
        return R.layout.dialog_select_plan_type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which is why it sits in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setGravity(Gravity.BOTTOM)
            window?.decorView?.run {
                // Zero decor padding and MATCH_PARENT width make the sheet span the screen, while
                // WRAP_CONTENT height lets it grow only as tall as the layout.
                setPadding(0, 0, 0, 0)
                window?.run {
                    setGravity(Gravity.BOTTOM)
                    attributes = attributes.apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                }
            }
        }
    }
}
