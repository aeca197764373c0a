/*
 * Bundles one user's info with a group, its plans and its member count.
 */
package com.raldato.plan.data.bean.team

import com.raldato.plan.data.bean.PlanInfo

class GroupOrgInfo {
    var userinfo: MemberUserInfo? = null
    var groupinfo: GroupInfo? = null
    var groupplans: MutableList<PlanInfo>? = null
    var groupmembercount: Int = 0
}
