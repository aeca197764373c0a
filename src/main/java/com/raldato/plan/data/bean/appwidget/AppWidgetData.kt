package com.raldato.plan.data.bean.appwidget

import com.raldato.plan.data.bean.ColorScheme
import com.raldato.plan.data.bean.PlanAsset
import com.raldato.plan.data.bean.PlanInfo

/**
 * 用来给JVM内存中的桌面组件存储数据
 */
object AppWidgetData {

  /**
   * The plain var collections are swapped as a whole, while assetMap and colorMap are changed in
   * place.
   */
  var planList: List<PlanInfo> = ArrayList()

  var teamPlanList: List<PlanInfo> = ArrayList()//日程组/组织中的日程

  var planStateMap: Map<String, Int> = LinkedHashMap()

  val assetMap: MutableMap<Int, PlanAsset> = LinkedHashMap()

  val colorMap: MutableMap<Int, ColorScheme> = LinkedHashMap()

  var recentRecords: Map<String, String> = LinkedHashMap()
}
