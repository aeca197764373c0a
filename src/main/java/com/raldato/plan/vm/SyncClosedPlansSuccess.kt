/*
 * Success callback that stores the received closed-plan list through the Repository, then logs its
 * size; an empty list is still passed to insertPlanClosedList.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.ApiPlanClosed
import com.effective.android.base.util.LogUtils

internal object SyncClosedPlansSuccess : (List<ApiPlanClosed>) -> Unit {
    override fun invoke(list: List<ApiPlanClosed>) {
        Repository.get().insertPlanClosedList(list)
        LogUtils.d("PlanFragmentVM", "loadClosedPlans:size=${list.size} ")
    }
}
