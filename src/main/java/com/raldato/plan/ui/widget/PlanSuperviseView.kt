/*
 * Shows a plan's two participants, the executor and the supervisor, each as an avatar and a label
 * in an inflated layout. Every constructor inflates that layout first, so the views exist before
 * showUser runs. Callers set userClickListener, either directly or through setUserClick, and then
 * call showUser. showUser works out who fills each role from the plan and the user list. Each role
 * then shows either that user or an invite placeholder that runs the caller's inviteClick.
 */
package com.raldato.plan.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.UserInfo
import com.effective.android.base.ContextProvider
import com.effective.android.base.view.roundimage.RoundedImageView

/**
 * 简化版的 协作方，监督方 显示
 */
class PlanSuperviseView : RelativeLayout {
    /**
     * Receives the tapped view and that user's id. Only the executor avatar invokes it, and only
     * when the executor is not the current user.
     */
    var userClickListener :(( View,String) -> Unit)?=null;
    constructor(context: Context) : super(context) {
        initView();
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_plan_supervise_layout, this, true)
    }

    fun setUserClick(clickListener :( View,String) -> Unit){
        this.userClickListener = clickListener
    }

    /**
     * 简化展示
     * 执行者如果是自己：
     *  1. 如果存在监督者则展示监督者，如果不存在则展示邀请好友
     * 执行者不是自己
     *  1. 展示执行者，
     *  2. 展示自己的头像
     */
    fun showUser(plan : PlanInfo?, userList : List<UserInfo>,myUid:String,inviteClick: (() -> Unit)?) {
        if (plan==null){
            return
        }
        // This is the first user whose id differs from myUid, whatever their role. If the list is
        // empty or holds only the current user, it is null.
        var planExecutor = userList.find { it.userId!=myUid }
        // The current user is never null here, because the account's own info is used when the
        // list lacks them.
        var me = userList.find { it.userId==myUid } ?: UserInfo(Sdks.account.getUserInfo())
        // The roles swap on iAmExecutor, and only the other user can be null, so at most one side
        // shows the placeholder. For example, with myUid "a", a list of [a, b] and a plan that is
        // not mine, the executor is b and the supervisor is a.
        var executor = if (plan.iAmExecutor()) me else planExecutor;
        var supervisor = if (plan.iAmExecutor()) planExecutor else me;
        if (executor != null) {
            ImageLoadUtils.loadImage(findViewById<RoundedImageView>(R.id.iv_executor), executor.avatar);
            findViewById<RoundedImageView>(R.id.iv_executor).scaleType =ImageView.ScaleType.FIT_CENTER;
            // The current user is labelled with the "me" string resource, and anyone else with
            // their nickname.
            findViewById<TextView>(R.id.tv_plan_executor).text = if (executor.userId==myUid) ContextProvider.getGlobalApplication().getString(R.string.me) else executor.nickname;
            findViewById<RoundedImageView>(R.id.iv_executor).setOnClickListener {
                if (executor.userId!=myUid){
                    userClickListener?.invoke(it,executor.userId)
                }
            }
        }else{
            // Placeholder path: shows the add-partner icon on a grey oval, shrunk with
            // CENTER_INSIDE, and tapping it runs inviteClick.
            findViewById<RoundedImageView>(R.id.iv_executor).setImageResource(R.drawable.ic_add_partner)
            findViewById<RoundedImageView>(R.id.iv_executor).setBackgroundResource(R.drawable.sh_oval_gray);
            findViewById<RoundedImageView>(R.id.iv_executor).scaleType =ImageView.ScaleType.CENTER_INSIDE;
            findViewById<TextView>(R.id.tv_plan_executor).text = "邀请好友";
            findViewById<RoundedImageView>(R.id.iv_executor).setOnClickListener {
                inviteClick?.invoke()
            }
        }
        if (supervisor != null) {
            ImageLoadUtils.loadImage(findViewById<RoundedImageView>(R.id.iv_supervisor), supervisor.avatar);
            findViewById<RoundedImageView>(R.id.iv_supervisor).scaleType =ImageView.ScaleType.FIT_CENTER;
            findViewById<TextView>(R.id.tv_plan_supervisor).text = if (supervisor.userId==myUid) ContextProvider.getGlobalApplication().getString(R.string.me) else supervisor.nickname;
            // This empty listener replaces any invite listener left by an earlier showUser call,
            // so tapping a shown supervisor does nothing.
            findViewById<RoundedImageView>(R.id.iv_supervisor).setOnClickListener {

            }
        }else{
            findViewById<RoundedImageView>(R.id.iv_supervisor).setImageResource(R.drawable.ic_add_partner)
            findViewById<RoundedImageView>(R.id.iv_supervisor).setBackgroundResource(R.drawable.sh_oval_gray);
            findViewById<RoundedImageView>(R.id.iv_supervisor).scaleType =ImageView.ScaleType.CENTER_INSIDE;
            findViewById<TextView>(R.id.tv_plan_supervisor).text = "邀请好友";
            findViewById<RoundedImageView>(R.id.iv_supervisor).setOnClickListener {
                inviteClick?.invoke()
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView();
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView();
    }
}
