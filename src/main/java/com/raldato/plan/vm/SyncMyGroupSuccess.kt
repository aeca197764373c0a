/*
 * Success callback that ignores the received group list and only logs a debug success line.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.bean.team.GroupOrgInfo
import com.effective.android.base.util.LogUtils

internal object SyncMyGroupSuccess : (List<GroupOrgInfo>) -> Unit {
    override fun invoke(group: List<GroupOrgInfo>) {
        LogUtils.d("PlanFragmentVM", "syncMyGroup: success")
    }
}
