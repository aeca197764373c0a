package com.raldato.plan.vm

import com.raldato.plan.data.Repository

class LoadLastUpdateTimeFunction(
    private val planId: String
) : () -> Long {
    override fun invoke(): Long {
        // Returns 0 when no stored record exists for this plan.
        return Repository.get().loadLastUpdateRecord(planId)?.updateTime ?: 0L
    }


}
