/*
 * Loader that waits on the calling thread for the repository's first emission of this plan's
 * records, then returns that list.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.Record

internal class GenerateVideoRecordsLoader(private val info: PlanInfo) : () -> List<Record> {
    override fun invoke(): List<Record> {
        // planId must be non-null, otherwise the !! throws before the repository is queried.
        return Repository.get().loadMyPlanRecords(info.planId!!).blockingFirst()
    }
}
