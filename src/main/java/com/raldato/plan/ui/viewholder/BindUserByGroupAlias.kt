/*
 * Fills a record row's user name and avatar when a UserInfo arrives, acting as a (UserInfo) ->
 * Unit callback. Nothing changes unless info.userId equals the view's tag, so a result for a row
 * now showing another user is dropped. The name is the group alias when the holder has a groupId,
 * else the nickname. Styling then depends on VIP status, and tapping the avatar opens a preview
 * and asks the holder to update that user.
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
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.activity.ImagePreviewActivity
import com.raldato.plan.ui.widget.PlanClockDetailView
import com.effective.android.base.ContextProvider

//绑定用户昵称与头像
internal class BindUserByGroupAlias(private val view: PlanClockDetailView, private val vh: PlanRecordVH) : (UserInfo) -> Unit {
    override fun invoke(info: UserInfo) {
        val uid = view.tag
        if (info.userId == uid) {
            if (vh.groupId != null) {
                //显示群组的备注名
                val alias = UserState.getAliasByUidAndGroupId(info, vh.groupId)
                // A null alias falls back to the nickname.
                view.findViewById<TextView>(R.id.tv_user).text = alias ?: info.nickname
            } else {
                //显示默认昵称
                view.findViewById<TextView>(R.id.tv_user).text = info.nickname
            }

            // Both branches set the color and the bold flag, so a reused view never keeps the
            // previous user's VIP style.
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
                    // Builds one ImageData with the avatar URL in all three fields, and the
                    // preview opens it at index 0.
                    val list = mutableListOf<ImageData>()
                    val imageData = ImageData()
                    imageData.imageUri = info.avatar
                    imageData.imagePath = info.avatar
                    imageData.imageThumbUrl = info.avatar
                    list += imageData
                    if (vh.context is Activity) {
                        ImagePreviewActivity.start(vh.context, list, 0)
                    }
                    vh.updateUserInfo(info.userId)
                }
            }
        }
    }
}
