/*
 * Restarts the plan in the repository only when the result is true; false does nothing.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.Repository

internal class RestartPlanResultHandler(
    private val planId: String
) : (Boolean) -> Unit {

    override fun invoke(b: Boolean) {
        if (b) Repository.get().restartPlan(planId)
    }
}
