/*
 * Carries a timed session's duration and its start and end times; only endTime can change after
 * construction.
 */
package com.raldato.plan.data.bean

import com.effective.android.base.util.DateUtils

import java.io.Serializable

class RecordTimeClockData(val duration : Int, val  startTime : Long, var endTime:  Long): Serializable {
    /**
     * The default pattern shows hours, minutes and seconds.
     */
    fun getTimeClockDuration(format: String = "HH:mm:ss"): String? {
        return DateUtils.getDurationFromSecond(duration, format)
    }
}
