/*
 * Opens the records screen for the current plan and time, and does nothing while the plan is null.
 */
package com.raldato.plan.ui.activity

internal class PlanRecordsAction(
        private val activity: PlanDetailActivity,
        private val time: String
) : Function0<Unit> {
    override fun invoke() {
        if (activity.plan != null) {
            PlanRecordsActivity.start(activity, activity.plan!!, time, true)
        }
    }

}
