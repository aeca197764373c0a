/*
 * Lets the user edit a plan's reward (its content text, its target points and whether the executor
 * can see it) and hands the edited RewardInfo back to the caller. start() launches the screen for
 * a result with the PlanInfo under "extra_plan". onCreate runs initView to fill the fields from
 * that plan's reward, then initListener to wire up the clear icon, the toolbar, the finish button
 * and the visibility switch. The switch keeps no separate field: setSwitchData writes its state as
 * view visibility and getSwitchOpen reads it back. addOrUpdateReward validates the input and
 * returns the reward under "extra_reward_info".
 */
package com.raldato.plan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.RewardInfo
import com.raldato.plan.ui.common.CommonActivity
import com.effective.android.base.toast.ToastUtils
import kotlinx.android.synthetic.main.activity_reward_setting.*

class RewardSettingActivity : CommonActivity() {
    // Starts as the plan's existing reward, or becomes a new RewardInfo on submit;
    // addOrUpdateReward changes this same object and returns it in the result intent.
    private var currentRewardInfo: RewardInfo? = null

    override fun getLayoutRes(): Int {
        return R.layout.activity_reward_setting
    }

    // Read lazily from the launching intent. It is null when the extra is missing or is not a
    // PlanInfo, and the score checks then use 0.
    private val planInfo: PlanInfo? by lazy {
        val data = this.intent.getSerializableExtra("extra_plan")
        if (data is PlanInfo) {
            data
        } else null
    }

    fun initListener() {
        et_reward_content.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon is shown only while the content field holds text.
                if (!TextUtils.isEmpty(s)) {
                    iv_edit_clear.visibility = View.VISIBLE
                } else {
                    iv_edit_clear.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
            }

        })
        toolbar.setNavigationOnClickListener {
            finish()
        }
        iv_edit_clear.setOnClickListener {
            et_reward_content.setText("")
        }
        tv_finish.setOnClickListener {
            addOrUpdateReward()
        }

        val rewardSwitch = findViewById<FrameLayout>(R.id.layout_reward_visible_switch)
        val switchOpen = findViewById<View>(R.id.v_reward_visible_open)
        val switchClose = findViewById<View>(R.id.v_reward_visible_close)
        // Toggles by reading the current state from the open view's visibility and writing the
        // opposite.
        layout_reward_visible_switch.setOnClickListener {
            val switchChecked = getSwitchOpen()
            setSwitchData(rewardSwitch, switchOpen, switchClose, !switchChecked)
        }
    }

    fun initView() {
        planInfo?.let{ plan ->
            if(plan.iAmExecutor()) {
                // Dropping the key listeners makes both fields read-only, and hiding tv_finish
                // leaves the executor with no way to submit.
                et_reward_content.setKeyListener(null)
                et_target_score.setKeyListener(null)
                tv_finish.visibility = View.GONE
            }
        }
        currentRewardInfo = planInfo?.reward

        if (!TextUtils.isEmpty(currentRewardInfo?.rewardContent))
            et_reward_content.setText(currentRewardInfo!!.rewardContent)
        // Target points are shown only when they are positive; a target of 0 or a missing reward
        // leaves the field empty.
        if ((currentRewardInfo?.targetPoints?:0) > 0)
            et_target_score.setText(currentRewardInfo!!.targetPoints.toString())
        val rewardSwitch = findViewById<FrameLayout>(R.id.layout_reward_visible_switch)
        val switchOpen = findViewById<View>(R.id.v_reward_visible_open)
        val switchClose = findViewById<View>(R.id.v_reward_visible_close)
        // The switch starts open unless visibleToExecutor is exactly 0. A null reward gives null
        // != 0, so it also starts open.
        setSwitchData(rewardSwitch, switchOpen, switchClose, currentRewardInfo?.visibleToExecutor != 0)
        planInfo?.score?.let {
            if (it > 0) {
                tv_cur_score.text = "当前已得${it}分"
                tv_cur_score.visibility = View.VISIBLE
            }
        }


        // state 1: the executor has reached the target score
        if(currentRewardInfo?.state == 1) {
            // Clearing the content forces new content to be entered, because addOrUpdateReward
            // rejects an empty content field.
            et_reward_content.setText("")
            et_reward_content.hint = "执行者已经达成目标积分，请兑换奖励并重新设置奖励内容和目标积分！"
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initListener()
    }

    // The RewardInfo is created before validation, so a rejected submit still leaves a blank
    // reward in currentRewardInfo. The target must be strictly above the current score: with a
    // score of 30, a target of 30 is rejected and 31 is accepted.
    fun addOrUpdateReward() {
        if (currentRewardInfo == null) {
            currentRewardInfo = RewardInfo()
        }
        if (TextUtils.isEmpty(et_reward_content.text)) {
            ToastUtils.show(this, "未设置奖励内容")
            return
        }
        if (TextUtils.isEmpty(et_target_score.text)) {
            ToastUtils.show(this, "目标积分不能为0")
            return
        }

        if (Integer.parseInt(et_target_score.text.toString()) <= (planInfo?.score?: 0)) {
            ToastUtils.show(this, "目标积分小于当前已得积分哦")
            return
        }

        currentRewardInfo!!.rewardContent = et_reward_content.text.toString()
        currentRewardInfo!!.targetPoints = Integer.parseInt(et_target_score.text.toString())
        // The visibility flag is stored as 1 or 0, matching the != 0 check in initView.
        currentRewardInfo!!.visibleToExecutor = if (getSwitchOpen()) 1 else 0
        val data = Intent()
        data.putExtra("extra_reward_info", currentRewardInfo)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    fun getSwitchOpen(): Boolean {
        // The switch's state is whatever visibility the open view has, as set by setSwitchData.
        return findViewById<View>(R.id.v_reward_visible_open).visibility == View.VISIBLE
    }

    // Keeps exactly one of the two child views visible and sets a background that matches it.
    fun setSwitchData(switchLayout: ViewGroup, viewOpen: View, viewClose: View, open: Boolean) {
        if (open) {
            switchLayout.setBackgroundResource(R.drawable.sh_bg_switch_open)
            viewOpen.visibility = View.VISIBLE
            viewClose.visibility = View.GONE
        } else {
            switchLayout.setBackgroundResource(R.drawable.sh_bg_switch_close)
            viewOpen.visibility = View.GONE
            viewClose.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * The caller gets the edited reward back in onActivityResult under reqCode.
         */
        fun start(activity: Activity, planInfo: PlanInfo, reqCode: Int) {
            val intent = Intent(activity, RewardSettingActivity::class.java)
            intent.putExtra("extra_plan", planInfo)
            activity.startActivityForResult(intent, reqCode)
        }
    }
}
