/*
 * A bottom sheet dialog holding one PlanInfo, built from dialog_plan_option_layout and shown
 * through the companion's show under the tag "PlanOptionSheetDialog". The no-argument constructor
 * uses a default PlanInfo().
 */
package com.raldato.plan.ui.dialog

import com.effective.android.base.view.dialog.AbsSheetDialogFragment
import androidx.fragment.app.FragmentManager
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo

class PlanOptionSheetDialog(
    val plan: PlanInfo
) : AbsSheetDialogFragment() {

    constructor() : this(PlanInfo()) { recreated = true }

    companion object {
        fun show(fm: FragmentManager, plan: PlanInfo) {
            PlanOptionSheetDialog(plan)
                .show(fm, "PlanOptionSheetDialog")
        }
    }

    override fun layout(): Int = R.layout.dialog_plan_option_layout

    override fun initView() {

    }

}
