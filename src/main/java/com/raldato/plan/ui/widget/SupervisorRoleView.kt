/*
 * Card showing a supervisor's avatar, nickname and follow flag, with selected and unselected
 * looks. The layout is inflated in init and then forced unselected, so setSelected can reach the
 * nickname view. setData fills the views and keeps the bean for callers, while setSelected swaps
 * the card background and nickname colour.
 */
package com.raldato.plan.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.data.bean.SupervisorInfo
import com.effective.android.base.view.roundimage.RoundedImageView

/**
 * 监督人
 */
class SupervisorRoleView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    var supervisorInfo: SupervisorInfo? = null
    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    init {
        inflater.inflate(R.layout.view_supervisor_role, this)
        // Assigning isSelected goes through the overridden setSelected, applying the unselected
        // background and white nickname; it must follow the inflate because it looks up the
        // nickname view.
        isSelected = false
    }

    /**
     * A null icon or nickname leaves whatever the view already showed, so reusing the card with
     * partial data can keep older values; the follow flag is always updated.
     */
    fun setData(supervisorInfo: SupervisorInfo) {
        supervisorInfo.icon?.let {
            val avatarView = findViewById<RoundedImageView>(R.id.avatar)
            ImageLoadUtils.loadImage(avatarView, it)
        }
        supervisorInfo.nickname?.let {
            findViewById<TextView>(R.id.tv_nick).text = it
        }
        findViewById<LinearLayout>(R.id.follow_flag).visibility = if (supervisorInfo.isfollow) VISIBLE else GONE
        this.supervisorInfo = supervisorInfo
    }

    /**
     * Called both from init and by callers; the background and nickname colour change together so
     * the two states stay consistent.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        if (selected) {
            setBackgroundResource(R.drawable.bg_supervisor_role_card_selected)
            findViewById<TextView>(R.id.tv_nick).setTextColor(Color.parseColor("#BF7DCE"))
        } else {
            setBackgroundResource(R.drawable.bg_supervisor_role_card)
            findViewById<TextView>(R.id.tv_nick).setTextColor(Color.WHITE)
        }
    }
}
