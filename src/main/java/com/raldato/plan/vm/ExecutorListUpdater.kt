/*
 * Applies a received executor list to the plan and persists the plan.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.effective.android.base.util.LogUtils

private class ExecutorListUpdater(private val info: PlanInfo) : (List<String>) -> Unit {
    override fun invoke(list: List<String>) {
        // List equality compares elements, so an equal list causes no database write, but the log
        // line runs either way.
        if (list != info.executorList) {
            info.executorList = list
            Repository.get().insertPlan(info)
        }
        LogUtils.d("PlanDetailVM", "syncUser: 同步计划参与者成功")
    }
}
