/*
 * Opens the records screen for the detail activity's current plan at the given time. It does
 * nothing while the plan is null.
 */
package com.raldato.plan.ui.activity

internal class PlanRecordsOpener(
    private val activity: PlanDetailActivity,
    private val time: String
) :
    Function0<Unit> {
    override fun invoke() {
        activity.plan?.let { planInfo ->
            PlanRecordsActivity.start(activity, planInfo, time, true)
        }
    }
}
