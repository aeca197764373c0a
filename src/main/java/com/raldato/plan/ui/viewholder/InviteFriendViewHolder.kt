/*
 * View holder for `UserInfo` rows whose binding just defers to the base class.
 */
package com.raldato.plan.ui.viewholder

import android.view.View

import com.raldato.plan.data.bean.UserInfo

class InviteFriendViewHolder(itemView: View) :
    BaseViewHolder<UserInfo>(itemView) {
    override fun bindData(data: UserInfo) {
        super.bindData(data)
    }

}
