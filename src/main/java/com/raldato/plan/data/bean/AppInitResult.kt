/*
 * Bundles asset and color maps keyed by Int, operation and ad settings, new-function items, two
 * plan lists, update info and share images.
 */
package com.raldato.plan.data.bean

import com.raldato.plan.data.state.HomeState

class AppInitResult {
    var planAssetDict : Map<Int, PlanAsset>? = null
    var colorScheme   : Map<Int, ColorScheme>? = null
    /**
     * Fields with private setters can be filled only inside the class.
     */
    var operationConfig: OperationConfig? = null
        private set
    var adConfig       : AdConfig? = null
        private set
    var newfunction    : MutableList<NewFunItem>? = null
        private set
    var guidePlan      : List<PlanModel>? = null
    var createPlan     : List<PlanModel>? = null
    var androidExtInfo : AndroidExtInfo? = null
        private set
    var shareAssetsList: List<HomeState.ImageAsset>? = null
        private set
}
