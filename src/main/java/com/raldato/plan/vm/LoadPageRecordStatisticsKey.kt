package com.raldato.plan.vm

import com.raldato.plan.data.Repository

class LoadPageRecordStatisticsKey(
    private val planId: String
) : () -> String {
    override fun invoke(): String {
        // Reads the same per-plan setting key as MyRecordStatisticsKey.
        return Repository.get().loadSetting("has_my_record_statistics_$planId")
    }


}
