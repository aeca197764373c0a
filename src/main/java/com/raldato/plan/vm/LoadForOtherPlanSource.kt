/*
 * Supplier that, on each call, returns whatever the Repository's loadAllSupervisePlans yields,
 * with no caching or filtering of its own.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo

internal object LoadForOtherPlanSource : () -> List<PlanInfo> {
    override fun invoke(): List<PlanInfo> = Repository.get().loadAllSupervisePlans()
}
