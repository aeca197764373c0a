/*
 * Tracks progress toward a numeric plan target. percent and percentStr compare currentCount with
 * totalCount, and isResetProgress tells whether the counting period set by frequencyType has
 * rolled over between two clock-ins.
 */
package com.raldato.plan.data.bean

import com.effective.android.base.util.DateUtils
import com.google.gson.annotations.Expose
import java.io.Serializable
import java.math.RoundingMode
import java.text.DecimalFormat

class PlanTargetCount: Serializable {
    companion object {
        //设置计次周期

        //无
        const val TYPE_FREQUENCY_NONE = 0

        //按天
        const val TYPE_FREQUENCY_DAY = 1

        //按周
        const val TYPE_FREQUENCY_WEEK = 2

        //按月
        const val TYPE_FREQUENCY_MONTH = 3

        //按年
        const val TYPE_FREQUENCY_YEAR = 4

        const val TYPE_COUNT_FIXED = 1

        const val TYPE_COUNT_FLEXIBLE = 2

    }

    //总目标数值
    @Expose
    var totalCount: Float = 0f

    //打卡记录累计进度
    @Expose
    var recordCount: Float = 0f

    //当前累计进度
    @Expose
    var currentCount: Float = 0f

    //单次打卡次数
    @Expose
    var countPerClock: Float = 0f

    //设置计次周期
    @Expose
    var frequencyType: Int = TYPE_FREQUENCY_NONE

    //设置计次方式
    @Expose
    var countType: Int = TYPE_COUNT_FIXED

    val percent: Float get() {
        if( totalCount <= 0) return 0f
        return  currentCount / totalCount * 100
    }

    /**
     * Below 1% the value is cut down to two decimals, so 1 of 300 shows "0.33" instead of rounding
     * up. From 1% up it is rounded to a whole number, so 399 of 400 shows "100".
     */
    val percentStr: String get() {
        if( totalCount <= 0) return "0"
        val percent = currentCount / totalCount * 100
        if(percent < 1) {
            val df = DecimalFormat("0.##")
            df.roundingMode = RoundingMode.FLOOR
            return df.format(percent)
        } else
            return String.format("%.0f",percent)
    }

    /**
     * Returns true when the two times fall in different days, weeks, months or years, as
     * frequencyType says. TYPE_FREQUENCY_NONE and any unknown type never reset.
     */
    fun isResetProgress(preClockTime: Long, nowTime: Long) : Boolean {
        when(frequencyType) {
            TYPE_FREQUENCY_DAY -> if( DateUtils.isSameDay(preClockTime,nowTime)) return false else return true
            TYPE_FREQUENCY_WEEK -> if( DateUtils.isSameWeek(preClockTime,nowTime)) return false else return true
            TYPE_FREQUENCY_MONTH -> if( DateUtils.isSameMonth(preClockTime,nowTime)) return false else return true
            TYPE_FREQUENCY_YEAR -> if( DateUtils.isSameYear(preClockTime,nowTime)) return false else return true
            else -> return false
        }
    }
}
