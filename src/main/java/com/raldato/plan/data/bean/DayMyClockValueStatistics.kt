/*
 * Pairs one day's label with that day's goal count value.
 */
package com.raldato.plan.data.bean

class DayMyClockValueStatistics(
    /**
     * 正常输出应该是 MM.dd;
     */
    val date: String = "",
    /**
     * 打卡数值;
     */
    var value: Float = 0f
)
