/*
 * Handles a fix-clock request for a given time by showing the time picker or a toast explaining
 * why fixing is not allowed.
 */
package com.raldato.plan.ui.activity

import com.raldato.plan.R
import com.effective.android.base.toast.ToastUtils

internal class FixClockTipAction(
        private val activity: PlanDetailActivity,
        private val time: String
) : Function0<Unit> {
    override fun invoke() {

        // This check comes first, so a valid clock limit shows its tip even when the addition flag
        // is on.
        if (activity.plan != null && activity.plan?.attributes != null && activity.plan!!.attributes!!.isClockLimitValid) {
            ToastUtils.show(activity,
                    activity.getString(R.string.plan_clock_fix_time_limit_tip))
        } else {
            // A missing plan or missing attributes also opens the picker.
            if (activity.plan == null || activity.plan!!.attributes == null ||
                    activity.plan!!.attributes!!.additionClockinEnable) {
                activity.showClockPickTime(time)
            } else {
                //不允许补卡
                ToastUtils.show(activity,
                        activity.getString(R.string.plan_clock_fix_disable_tip))
            }
        }
    }

}
