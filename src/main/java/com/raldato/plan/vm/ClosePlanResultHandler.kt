/*
 * Success callback for closing a plan: on a true result it marks the plan's extension as closed,
 * links it to the plan and stores it through the repository, then logs the result either way.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.PlanExt
import com.effective.android.base.util.LogUtils

/**
 * 关闭计划成功
 */
internal class ClosePlanResultHandler(private val planAndExt: PlanAndExt) : (Boolean) -> Unit {

    override fun invoke(it: Boolean) {
        if (it) {
            // Reuses the existing extension when present, so its other fields are kept; otherwise
            // a new PlanExt is created.
            val planExt = planAndExt.ext ?: PlanExt()
            planExt.isClosed = true
            planExt.extPlanId = planAndExt.planId
            Repository.get().insertPlanExt(planExt)
        }
        LogUtils.d("PlanDetailVM", "closePlan: $it")
    }
}
