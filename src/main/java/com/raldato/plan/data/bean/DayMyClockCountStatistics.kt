/*
 * Pairs one day's label with how many records fell on it.
 */
package com.raldato.plan.data.bean

class DayMyClockCountStatistics(
    /**
     * 正常输出应该是 MM.dd;
     */
    val date: String = "",
    /**
     * 打卡次数;
     */
    var count: Int = 0
)
