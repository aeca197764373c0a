/*
 * Stores one user's check-in counters for one plan as a Room row keyed by planId and userId
 * together. equals and hashCode cover every field, so any changed counter makes two copies
 * unequal. clone gives a field-by-field copy that can be edited without changing the source, since
 * every field is a number or a string.
 */
package com.raldato.plan.data.bean

import androidx.annotation.NonNull
import androidx.room.Entity

@Entity(tableName = "PlanStatistics", primaryKeys = ["planId", "userId"])
open class PlanStatistics() : Cloneable {
    //计划id
    @NonNull
    var planId: String? = null

    //用户Id
    @NonNull
    open var userId: String? = null

    //总打卡数
    open var checkInNum = 0

    //今日打卡数
    open var checkInNumOfToday = 0

    //本周打卡数
    open var checkInNumOfWeek = 0

    //本月打卡数
    open var checkInNumOfMonth = 0

    //累计补卡数
    open var checkInFailNum = 0

    //累计连续打卡数
    open var checkInSeriesNum = 0

    //历史最长连续打卡数
    open var mostCheckInSeriesNum = 0

    //最后一次打卡时间
    open var lastClockInTime: Long = 0

    //最后一次打卡状态
    open var lastClockInState = 0

    //本周打卡时长
    open var checkInTimeOfWeek = 0

    //本月打卡时长
    open var checkInTimeOfMonth = 0

    /**
     * Comparing javaClass rather than using is means an instance of a subclass never equals a
     * plain PlanStatistics, even when every value matches.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as PlanStatistics
        if (planId != other.planId) return false
        if (userId != other.userId) return false
        if (checkInNum != other.checkInNum) return false
        if (checkInNumOfToday != other.checkInNumOfToday) return false
        if (checkInNumOfWeek != other.checkInNumOfWeek) return false
        if (checkInNumOfMonth != other.checkInNumOfMonth) return false
        if (checkInFailNum != other.checkInFailNum) return false
        if (checkInSeriesNum != other.checkInSeriesNum) return false
        if (mostCheckInSeriesNum != other.mostCheckInSeriesNum) return false
        if (lastClockInTime != other.lastClockInTime) return false
        if (lastClockInState != other.lastClockInState) return false
        if (checkInTimeOfWeek != other.checkInTimeOfWeek) return false
        if (checkInTimeOfMonth != other.checkInTimeOfMonth) return false
        return true
    }

    /**
     * Folds in each field with the usual multiply-by-31 step, in the same order that equals checks
     * them. For example, planId "a" and userId null start at 97, then become 31 × 97 + 0 = 3007.
     */
    override fun hashCode(): Int {
        var result = planId?.hashCode() ?: 0
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + checkInNum
        result = 31 * result + checkInNumOfToday
        result = 31 * result + checkInNumOfWeek
        result = 31 * result + checkInNumOfMonth
        result = 31 * result + checkInFailNum
        result = 31 * result + checkInSeriesNum
        result = 31 * result + mostCheckInSeriesNum
        // Long.hashCode mixes the upper and lower 32 bits, so large timestamps still change the
        // result.
        result = 31 * result + lastClockInTime.hashCode()
        result = 31 * result + lastClockInState
        result = 31 * result + checkInTimeOfWeek
        result = 31 * result + checkInTimeOfMonth
        return result
    }

    override fun toString(): String {
        return "PlanStatistics(planId=$planId, userId=$userId, checkInNum=$checkInNum, checkInNumOfToday=$checkInNumOfToday, checkInNumOfWeek=$checkInNumOfWeek, checkInNumOfMonth=$checkInNumOfMonth, checkInFailNum=$checkInFailNum, checkInSeriesNum=$checkInSeriesNum, mostCheckInSeriesNum=$mostCheckInSeriesNum, lastClockInTime=$lastClockInTime, lastClockInState=$lastClockInState, checkInTimeOfWeek=$checkInTimeOfWeek, checkInTimeOfMonth=$checkInTimeOfMonth)"
    }

    /**
     * The cast holds because Object.clone returns an object of the same runtime class, subclasses
     * included.
     */
    public override fun clone(): PlanStatistics {
        return super.clone() as PlanStatistics
    }
}
