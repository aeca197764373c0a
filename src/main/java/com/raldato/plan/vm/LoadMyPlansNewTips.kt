/*
 * Takes the set of plan ids that have new tips for a freshly loaded plan list, flags each id in
 * the Repository and on every matching PlanInfo, then inserts the list and asks the view model to
 * sync closed plans. The flags are set before insertPlan, so the plans handed to it already carry
 * hasNewTip true.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.effective.android.base.util.LogUtils

/**
 * @param plans 待插入的计划列表
 * @param vm 方法内需要调用vm的同步计划方法
 */
internal class LoadMyPlansNewTips(private val plans: List<PlanInfo>, private val vm: PlanFragmentVM) : (Set<String>) -> Unit {
    override fun invoke(set: Set<String>) {
        if (set.isNotEmpty()) {
            for (newTip in set) {
                LogUtils.d("PlanFragmentVM", "red dot$newTip")
                //标记红点
                Repository.get().updatePlanNewTip(newTip, true)
            }
            //更新红点，比对plan里的id
            plans.forEach {
                if (set.contains(it.planId)) {
                    it.hasNewTip = true
                }
            }
        }
        // An empty plan list skips both the insert and syncClosedPlans, even when tips were just
        // flagged.
        if (plans.isNotEmpty()) {
            //插入计划列表
            Repository.get().insertPlan(plans)
            //同步已关闭的计划
            vm.syncClosedPlans()
        }
    }
}
