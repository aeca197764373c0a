/*
 * Builds per-day series from the given records for the last rank+1 days, oldest first. A record
 * count is added for every day. A duration series is added only when the plan's timeClock is true,
 * and a goal value series only when the plan has a planGoal. A record joins a day only when its
 * clockInDate equals the exact millisecond value that DateUtils.parseDate returns for that day's
 * yyyy-MM-dd string.
 */
package com.raldato.plan.data.bean

import com.effective.android.base.util.DateUtils
import java.text.SimpleDateFormat
import java.util.Date

class HandledStatistics(rank:Int,planInfo: PlanInfo?,recordList: List<Record>) {

    private val day = 1000 * 60 * 60 * 24L
    var myClockCountStatistics = mutableListOf<DayMyClockCountStatistics>()
    var myClockTimeStatistics = mutableListOf<DayMyClockTimeStatistics>()
    var myClockValueStatistics = mutableListOf<DayMyClockValueStatistics>()

    init {
        val date = System.currentTimeMillis()
        val f = SimpleDateFormat("yyyy-MM-dd")
        val fm = SimpleDateFormat("MM.dd")
        for (i in rank downTo 0) {
            val sdf = f.format(Date(date - i * day))
            var countSum = 0
            var timeSum = 0f
            var valueSum = 0f
            val myClockTodayList = mutableListOf<Record?>()
            recordList.forEach { record ->
                val date1 = DateUtils.parseDate(sdf, "yyyy-MM-dd")
                // A null parse result leaves the record out of that day.
                if (date1 != null) {
                    if (record.clockInDate == date1.time) {
                        myClockTodayList.add(record)
                    }
                }
            }
            countSum = myClockTodayList.size
            val dateTag = fm.format(Date(date - i * day))
            myClockCountStatistics.add(DayMyClockCountStatistics(dateTag, countSum))
            if (planInfo?.attributes?.timeClock == true) {
                // Durations are summed and divided by 60, so 1800 and 600 give 40. Records without
                // a duration add nothing.
                myClockTodayList.forEach { recordBean ->
                    recordBean?.loadAttributes()?.timeClockDuration?.toFloat()?.let { s -> timeSum += s / 60 }
                }
                myClockTimeStatistics.add(DayMyClockTimeStatistics(dateTag, timeSum))
            }

            if (planInfo?.attributes?.planGoal != null) {
                // 取当天最后一条记录的目标数值，没有目标时为 0
                myClockTodayList.forEach { recordBean ->
                    valueSum = recordBean?.loadAttributes()?.planGoal?.curCount ?: 0f
                }
                myClockValueStatistics.add(DayMyClockValueStatistics(dateTag, valueSum))
            }
        }
    }
}
