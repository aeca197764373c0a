/*
 * Pairs a group with its plans, which default to null.
 */
package com.raldato.plan.data.bean.team

import com.raldato.plan.data.bean.PlanAndExt

class PlanOrganizationItem(var groupInfo: GroupInfo, var groupPlans: List<PlanAndExt>? = null)
