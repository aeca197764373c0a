package com.raldato.plan.vm

import com.raldato.plan.data.Repository

class LoadLastUpdateTimeFunction(
    private val uid: String
) : () -> Long {
    override fun invoke(): Long {
        // Returns 0 when no stored record exists for this uid.
        return Repository.get().loadLastUpdateRecord(uid)?.updateTime ?: 0L
    }


}
