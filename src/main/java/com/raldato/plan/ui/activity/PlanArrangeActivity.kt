/*
 * Shows a settings screen with two switches that fold today's done plans and infrequent plans in
 * the plan list. onCreate loads each flag from shared preferences and draws its switch, then
 * attaches the click handlers. Each tap flips a flag, saves it under the same key it was read
 * from, and posts TodayPlanShowSettingEvent so the list can refresh. Each detail row, showing a
 * count from PlanState, is visible only while its flag is false. It opens PlanSpecificActivity,
 * and the counts refresh on TodayPlanShowLoadEvent while the activity is registered, between
 * onCreate and onDestroy.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.raldato.plan.R
import com.raldato.plan.data.event.TodayPlanShowLoadEvent
import com.raldato.plan.data.event.TodayPlanShowSettingEvent
import com.raldato.plan.data.state.PlanState
import com.raldato.plan.ui.common.CommonActivity
import com.effective.android.base.ContextProvider
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.util.SharePreferencesUtil
import kotlinx.android.synthetic.main.activity_plan_arrange_layout.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlanArrangeActivity : CommonActivity() {

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, PlanArrangeActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_plan_arrange_layout
    }

    /**
     * Defaults to true, but initViewModel overwrites it from preferences, where a missing key also
     * gives true; true draws the switch closed and hides the done detail row.
     */
    var showPlanDone = true

    var showPlanInfrequent = true

    fun initListener() {
        layout_switch_show_done.setOnClickListener {
            //切换展示今日已完成任务折叠情况
            showPlanDone = !showPlanDone
            // The flag is passed inverted, so the switch is drawn open when showPlanDone is false;
            // e.g. a tap from true gives false, an open switch and a visible detail row.
            setSwitchData(layout_switch_show_done, v_open_show_done, v_close_show_done, !showPlanDone)
            //保存信息至缓存
            SharePreferencesUtil.putBoolean(this, "plan_arrange_show_plan_done", showPlanDone)
            //刷新计划列表显示情况
            EventbusUtils.post(TodayPlanShowSettingEvent())

            //控制明细item显示情况
            layout_show_done_plan_detail.visibility = if (showPlanDone) View.GONE else View.VISIBLE
        }

        layout_switch_show_infrequently.setOnClickListener {
            //切换展示不常做任务折叠情况
            showPlanInfrequent = !showPlanInfrequent
            // Same inversion as the done switch: showPlanInfrequent false means the switch is
            // drawn open and the infrequent detail row is shown.
            setSwitchData(layout_switch_show_infrequently, v_open_show_infrequently, v_close_show_infrequently, !showPlanInfrequent)
            //保存信息至缓存
            SharePreferencesUtil.putBoolean(this, "plan_arrange_show_plan_infrequent", showPlanInfrequent)
            //刷新计划列表显示情况
            EventbusUtils.post(TodayPlanShowSettingEvent())

            //控制明细item显示情况
            layout_infrequently_detail.visibility = if (showPlanInfrequent) View.GONE else View.VISIBLE
        }

        // Only clickable while the row is visible, which is when showPlanDone is false.
        layout_show_done_plan_detail.setOnClickListener {
            PlanSpecificActivity.start(this, PlanSpecificActivity.TYPE_PLAN_TODAY_DONE)
        }

        layout_infrequently_detail.setOnClickListener {
            PlanSpecificActivity.start(this, PlanSpecificActivity.TYPE_PLAN_INFREQUENT)
        }
    }

    /**
     * The keys read here must match the ones written in initListener, or saved choices would not
     * be restored.
     */
    fun initViewModel() {
        //初始化是否显示今日已完成任务
        showPlanDone = SharePreferencesUtil.getBoolean(this, "plan_arrange_show_plan_done", true)
        setSwitchData(layout_switch_show_done, v_open_show_done, v_close_show_done, !showPlanDone)

        //控制明细item显示情况
        layout_show_done_plan_detail.visibility = if (showPlanDone) View.GONE else View.VISIBLE

        //初始化是否显示不常做任务
        showPlanInfrequent = SharePreferencesUtil.getBoolean(this, "plan_arrange_show_plan_infrequent", true)
        setSwitchData(layout_switch_show_infrequently, v_open_show_infrequently, v_close_show_infrequently, !showPlanInfrequent)

        //控制明细item显示情况
        layout_infrequently_detail.visibility = if (showPlanInfrequent) View.GONE else View.VISIBLE

        //初始化统计信息
        tv_done_plan_detail.text = getString(R.string.fold_plan_count,PlanState.foldPlanTodayDoneList.size)
        // Counts are the PlanState fold list sizes at call time; e.g. a list of 3 formats
        // fold_plan_count with 3. onEvent rebuilds the text later.
        tv_infrequently_plan_detail.text = getString(R.string.fold_plan_count,PlanState.foldPlanInfrequentList.size)

    }


    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title_bar.setLeftIconClickListener {
            finish()
        }
        title_bar.setTitle(ContextProvider.globalApplication.getString(R.string.plan_arrange_setting))
        // The flags and switches are restored before the listeners are attached, so the first tap
        // toggles the stored value.
        initViewModel()
        initListener()
        // Events posted before this call are missed, but initViewModel has already filled the
        // counts.
        EventbusUtils.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate so the bus no longer delivers events to this
        // activity.
        EventbusUtils.unregister(this)
    }

    /**
     * Exactly one of viewOpen and viewClose is visible after each call, and the background matches
     * the state.
     */
    fun setSwitchData(switchLayout: ViewGroup, viewOpen: View, viewClose: View, open: Boolean) {
        if (open) {
            //打开
            switchLayout.setBackgroundResource(R.drawable.sh_bg_switch_open)
            viewOpen.visibility = View.VISIBLE
            viewClose.visibility = View.GONE
        } else {
            //关闭
            switchLayout.setBackgroundResource(R.drawable.sh_bg_switch_close)
            viewOpen.visibility = View.GONE
            viewClose.visibility = View.VISIBLE
        }
    }

    /**
     * MAIN delivers on the UI thread, so the text views can be set whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TodayPlanShowLoadEvent) {
        //刷新统计信息
        tv_done_plan_detail.text = getString(R.string.fold_plan_count,PlanState.foldPlanTodayDoneList.size)
        tv_infrequently_plan_detail.text = getString(R.string.fold_plan_count,PlanState.foldPlanInfrequentList.size)
    }
}
