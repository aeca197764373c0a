/*
 * Decides whether the plan detail screen may open its clock time picker for a given time, or shows
 * a tip toast when the plan's attributes forbid it.
 */
package com.raldato.plan.ui.activity

import com.raldato.plan.R
import com.effective.android.base.toast.ToastUtils

internal class PlanClockPickAction(private val activity: PlanDetailActivity, private val time: String) : Function0<Unit> {
    override fun invoke() {
        if (activity.plan?.attributes?.isClockLimitValid == true) {
            ToastUtils.show(activity, activity.getString(R.string.plan_clock_fix_time_limit_tip))
        } else if (activity.plan?.attributes?.additionClockinEnable == false)
            ToastUtils.show(activity, activity.getString(R.string.plan_clock_fix_disable_tip))
        else activity.showClockPickTime(time)
    }


}
