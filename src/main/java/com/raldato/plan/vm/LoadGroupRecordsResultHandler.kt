/*
 * Success callback for fetching team members: it passes the whole list to
 * UserState.restoreGroupInfo, then logs a fixed success line.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.data.state.UserState
import com.effective.android.base.util.LogUtils

/**
 * 获取团队成员信息成功
 */
internal object LoadGroupRecordsResultHandler : (List<UserInfo>) -> Unit {
    override fun invoke(list: List<UserInfo>) {
        UserState.restoreGroupInfo(list)
        LogUtils.d("PlanDetailVM", "loadGroupRecordsByPage: success")
    }
}
