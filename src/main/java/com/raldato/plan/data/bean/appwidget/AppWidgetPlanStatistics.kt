/*
 * Room table app_widget_plan_statistics storing widget copies of PlanStatistics, keyed on planId
 * plus userId, so there is one row per plan per user.
 */
package com.raldato.plan.data.bean.appwidget

import androidx.room.Entity
import com.raldato.plan.data.bean.PlanStatistics

/**
 * 打卡相关数据
 */
@Entity(tableName = "app_widget_plan_statistics", primaryKeys = ["planId", "userId"])
class AppWidgetPlanStatistics : PlanStatistics {
  constructor() : super()

  /**
   * Copies the counters and last clock-in data one by one; any field not listed keeps its default
   * from super().
   */
  constructor(origin: PlanStatistics) : super() {
    planId = origin.planId
    userId = origin.userId

    checkInNum = origin.checkInNum
    checkInNumOfWeek = origin.checkInNumOfWeek
    checkInNumOfMonth = origin.checkInNumOfMonth
    checkInFailNum = origin.checkInFailNum
    checkInSeriesNum = origin.checkInSeriesNum
    mostCheckInSeriesNum = origin.mostCheckInSeriesNum
    lastClockInTime = origin.lastClockInTime
    lastClockInState = origin.lastClockInState
    checkInTimeOfWeek = origin.checkInTimeOfWeek
    checkInTimeOfMonth = origin.checkInTimeOfMonth
  }
}
