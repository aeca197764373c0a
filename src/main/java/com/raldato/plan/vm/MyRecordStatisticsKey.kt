package com.raldato.plan.vm

import com.raldato.plan.data.Repository

class MyRecordStatisticsKey(
    private val planId: String
) : () -> String {
    override fun invoke(): String {
        // getMyAllRecords writes "yes" here once the plan's records were fetched.
        return Repository.get().loadSetting("has_my_record_statistics_$planId")
    }


}
