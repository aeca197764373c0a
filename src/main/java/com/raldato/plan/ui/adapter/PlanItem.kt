/*
 * Wraps a plan as a one-span list item whose category and order come from its extension data when
 * that is present.
 */
package com.raldato.plan.ui.adapter

import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.state.PlanState

class PlanItem(val planAndExt: PlanAndExt) : IDataItem {
    override fun getSpanSize(): Int = 1
    override fun type(): ItemType = ItemType.Plan
    override fun categoryId(): Int {
        // The ext's categoryId takes precedence over clockinTime. Whichever is chosen goes to
        // PlanState.getCategory, and 0 is returned when no category is found.
        val clockinTime = planAndExt.ext?.categoryId ?: planAndExt.clockinTime
        return PlanState.getCategory(clockinTime)?.id ?: 0
    }

    override fun getOrder(): Float {
        return planAndExt.ext?.operationTodayOrder ?: 0f
    }

}
