/*
 * Pairs one day's label with that day's summed duration, divided by 60.
 */
package com.raldato.plan.data.bean

class DayMyClockTimeStatistics(
    /**
     * 正常输出应该是 MM.dd;
     */
    val date: String = "",
    /**
     * 打卡时长;
     */
    var minute: Float = 0f
)
