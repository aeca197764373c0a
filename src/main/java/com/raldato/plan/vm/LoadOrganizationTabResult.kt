/*
 * Buckets the loaded plans by organization id, then walks the groups list to pair each group with
 * its bucket, and posts the result to the view model's organization LiveData. The output follows
 * the order and length of groups, not of the plans.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.team.GroupInfo
import com.raldato.plan.data.bean.team.PlanOrganizationItem
import com.effective.android.base.util.LogUtils

internal class LoadOrganizationTabResult(private val groups: List<GroupInfo>,
                                         private val vm: PlanFragmentVM) : (List<PlanAndExt>) -> Unit {
    override fun invoke(list: List<PlanAndExt>) {
        val mapOrganization = mutableMapOf<String, MutableList<PlanAndExt>>()
        for (plan in list) {
            // Plans with a null groupOrgId fall into no bucket and are dropped.
            val orgId = plan.groupOrgId ?: continue
            if (mapOrganization[orgId] == null) {
                mapOrganization[orgId] = mutableListOf()
            }
            mapOrganization[orgId]?.add(plan)
        }

        val ll = mutableListOf<PlanOrganizationItem>()
        groups.forEach {
            // A group with no plans still gets an item with an empty list, and plans whose id
            // matches no gid are left out; for example, groups g1 and g2 with plans A(g1) and
            // B(g3) give [g1:[A], g2:[]].
            mapOrganization[it.gid].let { list ->
                if (list == null || list.isEmpty()) {
                    ll.add(PlanOrganizationItem(it, mutableListOf()))
                } else {
                    ll.add(PlanOrganizationItem(it, list))
                }
            }
        }
        // postValue can be called off the main thread.
        vm._planOrganizationLd.postValue(ll)
        LogUtils.d("PlanFragmentVM", "loadOrganizationTab: size = ${ll.size}")
    }
}
