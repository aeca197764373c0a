package com.raldato.plan.data.bean.appwidget

import com.raldato.plan.data.bean.ColorScheme
import com.raldato.plan.data.bean.PlanAsset
import com.raldato.plan.data.bean.PlanInfo

/**
 * 用来给JVM内存中的桌面组件存储数据
 */
object AppWidgetData {

  /**
   * The widget providers clear and refill these in place on every load.
   */
  var planList: MutableList<PlanInfo> = ArrayList()

  var teamPlanList: MutableList<PlanInfo> = ArrayList()//日程组/组织中的日程

  var planStateMap: MutableMap<String, Int> = LinkedHashMap()

  val assetMap: MutableMap<Int, PlanAsset> = LinkedHashMap()

  val colorMap: MutableMap<Int, ColorScheme> = LinkedHashMap()

  var recentRecords: MutableMap<String, String> = LinkedHashMap()
}
