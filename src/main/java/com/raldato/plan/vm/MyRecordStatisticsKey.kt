package com.raldato.plan.vm

import com.raldato.plan.data.Repository

class MyRecordStatisticsKey(
    private val uid: String
) : () -> String {
    override fun invoke(): String {
        // The key embeds the uid, so each account has its own setting.
        return Repository.get().loadSetting("has_my_record_statistics_$uid")
    }


}
