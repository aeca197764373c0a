/*
 * Holds a numeric goal that moves from a start value, fromCount, toward a target, totalCount, and
 * works out progress figures from the latest recordCount. The goal can rise or fall. Progress
 * values are measured relative to fromCount, so a falling goal still shows positive progress.
 * Reading curCount can write to recordCount, so any progress getter may change state.
 */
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
     * Reading this has a side effect: when recordCount is zero or negative it is overwritten with
     * fromCount, so a goal with no records shows no progress.
     */
    val curCount: Float get() {
        if (this.recordCount <= 0) this.recordCount = fromCount;
        return this.recordCount
    }

    /**
     * Joins the day count between the dates, the title, the absolute gap to the target and the
     * unit; a null title or unit prints as "null".
     */
    val desc: String get() {
        return DateUtils.getDaysBetween(startDate, endDate).toString() + "天" + title + getGoalDiffCount() + unit
    }

    val isPositive: Boolean get() {
        return (curCount - fromCount) / ((totalCount - fromCount)) > 0
    }

    /**
     * Works for falling goals too: from 120 to target 100 with current 110 gives -10 / -20 * 100 =
     * 50. The guard avoids a zero divisor.
     */
    val percent: Float get() {
        if (totalCount <= 0 || totalCount == fromCount) return 0f
        return (curCount - fromCount) / ((totalCount - fromCount)) * 100
    }

    val percentStr: String get() {
        if (totalCount <= 0 || totalCount == fromCount) return "0"
        val p = (curCount - fromCount) / ((totalCount - fromCount)) * 100
        if (p == 0F) return "0"
        // Any value below 1, negatives included, is floored to two decimals, so 0.567 becomes
        // "0.56"; larger values are rounded to whole numbers.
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
    val doCount: Float get() {
        return if (totalCount > fromCount) {
            curCount - fromCount
        } else {
            fromCount - curCount
        }
    }

    companion object {
        val DEFAULT_GOAL_TITLE = "减肥";
        val DEFAULT_GOAL_UNIT = "斤"
    }

}
