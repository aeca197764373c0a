/*
 * Pairs one day's label with that day's completion rate value.
 */
package com.raldato.plan.data.bean

class DayAchieveRate(
    /**
     * 正常输出应该是 MM.dd;
     */
    val date: String = "",
    /**
     * 完成度;
     */
    var rate: Float = 0f
)
