/*
 * Binds one cell of a plan's partner list and picks its look from data.type: 0 shows a partner's
 * name, avatar and tick, 1 shows an invitation cell with an add icon, and 2 shows a more cell.
 * Clicks go to the owning PlanPartnerAdapter's itemClick with the view and the data; if the
 * adapter is of another type, nothing happens. The caller sets planId and clockUidSet before
 * binding, and because clockUidSet is lateinit, binding type 0 without it throws.
 */
package com.raldato.plan.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.ui.viewholder.BaseViewHolder
import com.raldato.plan.utils.PlanUtils
import com.raldato.plan.utils.SkinUtils
import com.effective.android.base.ContextProvider

class PartnerVH(itemView: View) : BaseViewHolder<PartnerData>(itemView) {
    /**
     * Passed with the user to PlanUtils.getPlanShowName to build the shown name; it may be null.
     */
    var planId: String? = null
    /**
     * User ids counted as signed; a partner whose id is in this set gets the tick icon.
     */
    lateinit var clockUidSet: Set<String>

    override fun bindData(data: PartnerData) {
        super.bindData(data)
        when (data.type) {
            0 -> {
                itemView.findViewById<TextView>(R.id.tv_user).text = PlanUtils.getPlanShowName(planId, data.user)
                // Color and bold are set in both branches because holders are reused, so a VIP
                // style must not carry over to the next user bound here.
                if (data.user?.isVip() == true) {
                    itemView.findViewById<TextView>(R.id.tv_user).setTextColor(
                        ContextCompat.getColor(
                            ContextProvider.getGlobalApplication(),
                            R.color.vip_text_red
                        )
                    )
                    itemView.findViewById<TextView>(R.id.tv_user).paint.isFakeBoldText = true
                } else {
                    itemView.findViewById<TextView>(R.id.tv_user).setTextColor(
                        ContextCompat.getColor(
                            ContextProvider.getGlobalApplication(),
                            R.color.colorTextSecondary
                        )
                    )
                    itemView.findViewById<TextView>(R.id.tv_user).paint.isFakeBoldText = false
                }
                val ivAvatar = itemView.findViewById<ImageView>(R.id.iv_user)
                ImageLoadUtils.circle(ivAvatar, data.user?.avatar)
                itemView.setOnClickListener {
                    // Tapping your own cell does nothing: the click is forwarded only when the
                    // partner's id differs from the current account uid.
                    if (Sdks.account.uid != data.user?.userId) {
                        (adapter as? PlanPartnerAdapter)?.itemClick?.invoke(it, data)
                    }
                }
                // A null user id is never in a Set<String>, so such a cell shows no tick.
                val signed = clockUidSet.contains(data.user?.userId)
                itemView.findViewById<ImageView>(R.id.iv_complete).visibility = if (signed) View.VISIBLE else View.GONE
                itemView.findViewById<ImageView>(R.id.iv_complete).setColorFilter(SkinUtils.getColorCompat(itemView.context,R.color.colorPrimary))
            }
            1 -> {
                itemView.findViewById<TextView>(R.id.tv_user).text =
                    ContextProvider.getGlobalApplication().getString(R.string.invitation)
                val ivAvatar = itemView.findViewById<ImageView>(R.id.iv_user)
                ivAvatar.setBackgroundResource(R.drawable.sh_oval_gray)
                ivAvatar.setImageResource(R.drawable.ic_add_partner)
                itemView.setOnClickListener {
                    (adapter as? PlanPartnerAdapter)?.itemClick?.invoke(it, data)
                }
                // Hidden here because a recycled type 0 cell may have left it visible.
                itemView.findViewById<ImageView>(R.id.iv_complete).visibility = View.GONE
            }
            2 -> {
                itemView.findViewById<TextView>(R.id.tv_user).text =
                    ContextProvider.getGlobalApplication().getString(R.string.more)
                val ivAvatar = itemView.findViewById<ImageView>(R.id.iv_user)
                ivAvatar.setBackgroundResource(R.drawable.sh_oval_gray)
                ivAvatar.setImageResource(R.drawable.ic_more_partner)
                itemView.setOnClickListener {
                    (adapter as? PlanPartnerAdapter)?.itemClick?.invoke(it, data)
                }
                itemView.findViewById<ImageView>(R.id.iv_complete).visibility = View.GONE
            }
        }
    }
}
