/*
 * Fills a record row's user name and avatar when a UserInfo arrives, acting as a (UserInfo) ->
 * Unit callback. It only writes when info.userId equals the view's tag, so results for a row now
 * bound to someone else are discarded. The name comes from PlanUtils.getPlanShowName when the
 * holder has a planId, else the nickname. VIP users get red bold text, and tapping the avatar
 * opens a one-image preview.
 */
package com.raldato.plan.ui.viewholder

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.data.bean.ImageData
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.ui.activity.ImagePreviewActivity
import com.raldato.plan.ui.widget.PlanClockDetailView
import com.raldato.plan.utils.PlanUtils
import com.effective.android.base.ContextProvider

//绑定用户昵称与头像
internal class BindUserByPlanName(private val view: PlanClockDetailView, private val vh: PlanRecordVH) : (UserInfo) -> Unit {
    override fun invoke(info: UserInfo) {
        val uid = view.tag
        if (info.userId == uid) {
            //显示计划内的名称
            if (vh.planId != null) {
                view.findViewById<TextView>(R.id.tv_user).text = PlanUtils.getPlanShowName(vh.planId, info)
            } else {
                view.findViewById<TextView>(R.id.tv_user).text = info.nickname
            }

            // Color and bold are set in both branches, so a recycled row does not keep stale VIP
            // styling.
            if (info.isVip()) {
                view.findViewById<TextView>(R.id.tv_user).apply {
                    setTextColor(ContextCompat.getColor(ContextProvider.getGlobalApplication(), R.color.vip_text_red))
                    paint.isFakeBoldText = true
                }
            } else {
                view.findViewById<TextView>(R.id.tv_user).apply {
                    setTextColor(ContextCompat.getColor(ContextProvider.getGlobalApplication(), R.color.colorTextSecondary))
                    paint.isFakeBoldText = false
                }
            }
            view.findViewById<ImageView>(R.id.iv_user).let {
                ImageLoadUtils.circle(it, info.avatar)
                it.setOnClickListener {
                    val list = mutableListOf<ImageData>()
                    val imageData = ImageData()
                    imageData.imageUri = info.avatar
                    imageData.imagePath = info.avatar
                    imageData.imageThumbUrl = info.avatar
                    list += imageData
                    // Without an Activity context no preview opens, but updateUserInfo still runs.
                    if (vh.context is Activity) {
                        ImagePreviewActivity.start(vh.context, list, 0)
                    }
                    vh.updateUserInfo(info.userId)
                }
            }
        }
    }
}
