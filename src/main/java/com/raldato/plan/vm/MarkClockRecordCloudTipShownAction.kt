/*
 * Records that the clock record cloud tip was shown by bumping a stored counter and stamping the
 * current time.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.Repository

internal object MarkClockRecordCloudTipShownAction : () -> Boolean {

    override fun invoke(): Boolean {
        // A missing or non-numeric stored count falls back to 0, so the first call stores 1.
        val count = Repository.get().loadSetting(
            "clock_record_cloud_tip_show_count", "0"
        ).toIntOrNull() ?: 0
        Repository.get().updateSettingSync(
            "clock_record_cloud_tip_show_count", (count + 1).toString()
        )
        Repository.get().updateSettingSync(
            "clock_record_cloud_tip_last_show_time",
            System.currentTimeMillis().toString()
        )
        // Always returns true; failures surface only as thrown exceptions.
        return true
    }

}
