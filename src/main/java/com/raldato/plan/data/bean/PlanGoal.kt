package com.raldato.plan.data.bean

import com.effective.android.base.util.DateUtils
import com.google.gson.annotations.Expose
import java.io.Serializable
import java.math.RoundingMode
import java.text.DecimalFormat

class PlanGoal : Serializable{

    @Expose
    var startDate: String? = null

    @Expose
    var endDate: String? = null

    @Expose
    var title: String? = null

    @Expose
    var totalCount: Float = 0F

    @Expose
    var fromCount: Float = 0F

    @Expose
    var unit: String? = null

    @Expose
    var recordCount: Float = 0F

    /**
     * Getter with a side effect: a recordCount of zero or below is overwritten with fromCount, so
     * an unrecorded goal reads as no progress.
     */
    fun getCurCount(): Float {
        if (this.recordCount <= 0) this.recordCount = fromCount;
        return this.recordCount
    }

    fun getDesc(): String {
        return DateUtils.getDaysBetween(startDate, endDate).toString() + "天" + title + getGoalDiffCount() + unit
    }

    fun isPositive(): Boolean {
        // Sign of progress toward the target, which also works for falling goals: from 120 to a
        // target of 110, at 115 gives -5 / -10 = 0.5.
        return (getCurCount() - fromCount) / ((totalCount - fromCount)) > 0
    }

    fun getPercent(): Float {
        if (totalCount <= 0) return 0f
        return (getCurCount() - fromCount) / ((totalCount - fromCount)) * 100
    }

    fun getPercentStr(): String {
        if (totalCount <= 0) return "0"
        val p = (getCurCount() - fromCount) / ((totalCount - fromCount)) * 100
        if (p == 0F) return "0"
        // Values below 1, negatives included, keep two decimals rounded down (0.567 gives "0.56").
        // Other values are rounded to a whole number (99.6 gives "100").
        return if (p < 1) {
            //小于1时保留两位小数并向下取整
            val df = DecimalFormat("0.##")
            df.roundingMode = RoundingMode.FLOOR
            df.format(p)
        } else {
            String.format("%.0f", p)
        }
    }

    //目标差值
    fun getGoalDiffCount(): Float {
        return if (totalCount > fromCount) {
            totalCount - fromCount
        } else {
            fromCount - totalCount
        }
    }

    //目标已完成的值
    fun getDoCount(): Float {
        return if (totalCount > fromCount) {
            getCurCount() - fromCount
        } else {
            fromCount - getCurCount()
        }
    }

    companion object {
        val DEFAULT_GOAL_TITLE = "减肥";
        val DEFAULT_GOAL_UNIT = "斤"
    }

}
