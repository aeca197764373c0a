/*
 * Loads the users for a fixed list of ids from the repository and rejects results of the wrong
 * size.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.UserInfo

internal class LoadPlanPartnerUsersFetcher(
    private val userIds: List<String>
) : () -> List<UserInfo> {

    override fun invoke(): List<UserInfo> {
        val result = Repository.get().loadUserList(userIds)
        // Throws when the counts differ, e.g. 3 ids but 2 users returned; only the size is
        // checked, not order or identity.
        if (result.size != userIds.size) throw IllegalStateException("user list size != ${userIds.size}")
        return result
    }

}
