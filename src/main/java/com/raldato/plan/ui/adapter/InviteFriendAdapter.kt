/*
 * Binds UserInfo items to item_invite_friend rows. viewType is ignored, so every row uses the same
 * layout and holder class.
 */
package com.raldato.plan.ui.adapter

import com.raldato.plan.R
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.ui.viewholder.InviteFriendViewHolder
import kotlin.reflect.KClass

class InviteFriendAdapter :BaseAdapter<InviteFriendViewHolder, UserInfo>(){
    override fun getViewHolderLayoutRes(viewType: Int): Int {
        return R.layout.item_invite_friend
    }

    override fun createViewHolder(viewType: Int): KClass<InviteFriendViewHolder> {
        return InviteFriendViewHolder::class
    }
}
