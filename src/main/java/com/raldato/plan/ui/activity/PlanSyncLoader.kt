/*
 * Wraps the repository's synchronous plan lookup by id as a function, returning its nullable
 * result unchanged.
 */
package com.raldato.plan.ui.activity

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo

internal class PlanSyncLoader(
        private val planId: String
) : Function0<PlanInfo?> {
    override fun invoke(): PlanInfo? {
        return Repository.get().loadPlanSync(planId)
    }

}
