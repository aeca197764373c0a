/*
 * Describes one partner list entry: a TYPE_ constant and, for user entries, its UserInfo.
 */
package com.raldato.plan.ui.adapter

import com.raldato.plan.data.bean.UserInfo

class PartnerData(val type: Int, val user: UserInfo? = null) {
    companion object {
        const val TYPE_USER = 0
        const val TYPE_ADD = 1
        const val TYPE_MORE = 2
    }
}
