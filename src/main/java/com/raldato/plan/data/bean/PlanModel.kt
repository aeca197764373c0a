/*
 * Bundles a list of plans with guide text, asset and category values, and a guideType taken from
 * the TYPE_ constants below.
 */
package com.raldato.plan.data.bean

class PlanModel {
    //引导类型，取值见 TYPE_* 常量
    var guideType = 0

    //引导文案
    var guideText: String? = null

    //具体的计划内容
    var planList: List<PlanInfo>? = null

    var assetId = 0

    var categoryText: String? = null

    companion object {
        const val TYPE_PLAN = 0
        const val TYPE_QUIT = 1
        const val TYPE_HOME = 2
        const val TYPE_CREATE_FOR = 3
    }
}
