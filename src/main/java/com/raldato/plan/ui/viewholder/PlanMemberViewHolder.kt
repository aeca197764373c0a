/*
 * Binds one plan-member row. It works out the shown name from groupId or planId and styles VIP
 * names. It marks members found in the owning adapter's clockUidSet as clocked in, shows a
 * checkbox according to the row's type, and passes clicks to the adapter's itemClick. groupId and
 * planId have to be set on the holder before bindData for their name lookups to apply; when both
 * are null, the nickname is shown.
 */
package com.raldato.plan.ui.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.adapter.PlanMemberAdapter
import com.raldato.plan.utils.PlanUtils
import com.raldato.plan.utils.SkinUtils
import com.effective.android.base.ContextProvider

/**
 * 计划成员
 */
class PlanMemberViewHolder(itemView: View) : BaseViewHolder<PlanMemberAdapter.PlanMemberData>(itemView) {
    /**
     * 群组id
     */
    var groupId: String? = null

    /**
     * 计划id
     */
    var planId: String? = null

    @SuppressLint("NotifyDataSetChanged")
    override fun bindData(data: PlanMemberAdapter.PlanMemberData) {
        val user = data.user
        var planMemberName: String? = user.nickname
        // 群组别名
        if (groupId != null) {
            // A group alias takes priority, and the nickname is kept when no alias is found.
            // planId is checked only when groupId is null.
            planMemberName = UserState.getAliasByUidAndGroupId(user, groupId!!)
            if (planMemberName == null) {
                planMemberName = user.nickname
            }
        } else if (planId != null) {
            planMemberName = PlanUtils.getPlanShowName(planId!!, user)
        }
        itemView.findViewById<TextView>(R.id.tv_name).text = planMemberName
        // Both branches set the color and the bold flag, so a recycled row never keeps the
        // previous member's VIP styling.
        if (data.user.isVip()) {
            itemView.findViewById<TextView>(R.id.tv_name)
                .setTextColor(ContextCompat.getColor(ContextProvider.globalApplication, R.color.vip_text_red))
            itemView.findViewById<TextView>(R.id.tv_name).paint.isFakeBoldText = true
        } else {
            itemView.findViewById<TextView>(R.id.tv_name)
                .setTextColor(ContextCompat.getColor(ContextProvider.globalApplication, R.color.colorTextSecondary))
            itemView.findViewById<TextView>(R.id.tv_name).paint.isFakeBoldText = false
        }
        ImageLoadUtils.circle(itemView.findViewById(R.id.iv_avatar), user.avatar)

        (adapter as? PlanMemberAdapter)?.let { selectApter ->
            val isGrouped = selectApter.clockUidSet.contains(user.userId)
            // The tick and the clock label show only when the user's id is in the adapter's
            // clockUidSet. If the adapter is not a PlanMemberAdapter, these views are left as they
            // were.
            itemView.findViewById<ImageView>(R.id.iv_complete).visibility = if (isGrouped) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tv_clock).visibility = if (isGrouped) View.VISIBLE else View.GONE
            itemView.findViewById<ImageView>(R.id.iv_complete).setColorFilter(
                SkinUtils.getColorCompat(
                    itemView.context,
                    R.color.colorPrimary
                )
            )
        }
        // Type 2 shows a checked box, type 1 an unchecked one, and any other value hides the box.
        when (data.type) {
            2 -> {
                itemView.findViewById<ImageView>(R.id.cb_select).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.cb_select).isSelected = true
            }
            1 -> {
                itemView.findViewById<ImageView>(R.id.cb_select).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.cb_select).isSelected = false
            }
            else -> {
                itemView.findViewById<ImageView>(R.id.cb_select).visibility = View.GONE
            }
        }
        // Set again on every bind so that a click reports this row's current data; adapterPosition
        // is read when the click happens.
        itemView.setOnClickListener {
            (adapter as? PlanMemberAdapter)?.run {
                itemClick?.invoke(it, adapterPosition, data)
            }
        }
        // The base class binds last, after this row's own views are set.
        super.bindData(data)
    }
}
