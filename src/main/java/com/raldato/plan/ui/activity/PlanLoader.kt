/*
 * Loads a plan by id synchronously from Repository on each call and returns the result, which may
 * be null.
 */
package com.raldato.plan.ui.activity

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo

internal class PlanLoader(private val planId: String) : Function0<PlanInfo?> {
    override fun invoke(): PlanInfo? {
        return Repository.get().loadPlanSync(planId)
    }
}
