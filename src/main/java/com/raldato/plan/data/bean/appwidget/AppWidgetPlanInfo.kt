/*
 * Room table app_widget_plan_info, indexed on createTime and creatorId, holding PlanInfo rows for
 * the desktop widget plus an isClosed flag. The copy constructor builds a row from a PlanAndExt
 * field by field and takes isClosed from its ext.
 */
package com.raldato.plan.data.bean.appwidget

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.Index
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.PlanInfo
import com.google.gson.annotations.Expose

/**
 *  @ClassName: AppWidgetPlanInfo
 *  @Description: 桌面组件使用,是目前的PlanInfo的备份.
 */
@Entity(tableName = "app_widget_plan_info", indices = [
  Index(name = "create_time_index", value = ["createTime"]),
  Index(name = "uid_index", value = ["creatorId"])
])
class AppWidgetPlanInfo : PlanInfo {
  constructor() : super()

  /**
   * Any PlanInfo field not assigned here keeps the default set by super().
   */
  constructor(origin: PlanAndExt) : super() {
    planId = origin.planId
    title = origin.title
    type = origin.type
    frequencyType = origin.frequencyType
    frequency = origin.frequency
    clockinTime = origin.clockinTime
    creatorId = origin.creatorId
    executorList = origin.executorList
    createTime = origin.createTime
    updateTime = origin.updateTime
    isUpload = origin.isUpload
    attributes = origin.attributes
    assetId = origin.assetId
    tag_1 = origin.tag_1
    tag_2 = origin.tag_2
    hasNewTip = origin.hasNewTip
    operationTimeToday = origin.operationTimeToday
    groupOrgId = origin.groupOrgId
    // A missing ext gives isClosed false.
    isClosed = if (origin.ext == null) false else origin.ext!!.isClosed
  }

  @Expose
  @NonNull
  var isClosed = false
}
