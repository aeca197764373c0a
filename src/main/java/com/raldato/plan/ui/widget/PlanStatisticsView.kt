/*
 * Shows a plan's clock-in totals and, for supervise plans, its points and reward. A link opens a
 * per-user record screen for company plans and an achievement screen for other plans.
 * bindStatistics fills the counters, picks which groups are visible by plan type, and stores the
 * plan that the link uses. updateSuperviseScore and updateSuperviseScoreInt later refresh the
 * points, and bindTodayClockUser sets the link's text to today's clock-in count.
 */
package com.raldato.plan.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanStatistics
import com.raldato.plan.ui.activity.PlanAchieveActivity
import com.raldato.plan.ui.activity.PlanRecordUserActivity
import com.raldato.plan.utils.PlanUtils
import com.effective.android.base.ContextProvider
import kotlinx.android.synthetic.main.widget_plan_statistics_layout.view.*

class PlanStatisticsView : RelativeLayout {

    private var plan: PlanInfo? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_plan_statistics_layout, this, true)

        // Before bindStatistics stores a plan, plan is null, and null differs from TYPE_COMPANY.
        // The tap then goes to openStatisticsUrl, which does nothing.
        tv_statistics_data.setOnClickListener {
            if (plan?.type != PlanUtils.TYPE_COMPANY) {
                openStatisticsUrl()
            } else {
                openCompanyPlanRecord()
            }
        }
    }

    private fun openCompanyPlanRecord() {
        PlanRecordUserActivity.start(context, plan)
    }

    private fun openStatisticsUrl() {
        plan?.let {
            // Without a planId, the achievement screen is not opened.
            if (plan?.planId == null) return
            PlanAchieveActivity.start(context, plan!!.planId!!, plan!!.type)
        }
    }

    fun bindStatistics(plan: PlanInfo, statistics: PlanStatistics) {
        // On supervise plans where the current user is not the executor, the statistics link is
        // hidden.
        if (!plan.iAmExecutor() && plan.type == PlanUtils.TYPE_SUPERVISE) {
            tv_statistics_data.visibility = View.GONE
        }

        tv_total_clock.text = statistics.checkInNum.toString()
        // Four or more digits, for example 1000, switch the text to 32sp so it fits.
        if (tv_total_clock.text.length >= 4) {
            tv_total_clock.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
        }
        // Supervise plans show points and reward instead of the failed and weekly or monthly
        // counts, and other types show the reverse, so rebinding with another type flips both
        // groups.
        if (plan.type == PlanUtils.TYPE_SUPERVISE) {
            layout_clock_fail.visibility = View.GONE
            layout_clock_week.visibility = View.GONE
            layout_points.visibility = View.VISIBLE
            layout_reward_content.visibility = View.VISIBLE
        } else {
            layout_clock_fail.visibility = View.VISIBLE
            layout_clock_week.visibility = View.VISIBLE
            layout_points.visibility = View.GONE
            layout_reward_content.visibility = View.GONE
            tv_fail_total_clock.text = statistics.checkInFailNum.toString()
            // A frequencyType of 2 shows the month's count and label; any other value shows the
            // week's.
            if (plan.frequencyType == 2) {
                tv_month_total_clock.text = statistics.checkInNumOfMonth.toString()
                tv_month_total.text = ContextProvider.getGlobalApplication().getString(R.string.clock_in_this_month)
            } else {
                tv_month_total_clock.text = statistics.checkInNumOfWeek.toString()
                tv_month_total.text = ContextProvider.getGlobalApplication().getString(R.string.clock_in_this_week)
            }
        }
        // Stored last, so the click handler acts on the most recently bound plan.
        this.plan = plan
    }

    @SuppressLint("SetTextI18n")
    fun bindTodayClockUser(set: Set<String>) {
        // Shows the number of ids in set, without checking them against the plan's members.
        tv_statistics_data.text = ContextProvider.getGlobalApplication().getString(R.string.number_of_clocked_in_today__d, set.size)
    }

    // Does nothing for plans that are not of supervise type.
    fun updateSuperviseScore(plan: PlanInfo) {
        when (plan.type) {
            PlanUtils.TYPE_SUPERVISE -> {
                // A null score shows a fixed placeholder text instead of a number.
                tv_current_points.text = if (plan.score == null) "未设置" else plan.score.toString()
                val reward = plan.reward
                if (reward != null && reward.isSet) {
                    tv_target_points.text = "/" + reward.targetPoints
                    // When visibleToExecutor is 0 and the current user is the executor, a fixed
                    // teaser text replaces the real reward content.
                    if (reward.visibleToExecutor == 0 && plan.iAmExecutor()) {
                        tv_reward_content.text = "一份神秘的惊喜"
                    } else {
                        tv_reward_content.text = plan.reward?.rewardContent
                    }
                } else {
                    // Without a set reward, only the content text changes, and tv_target_points
                    // keeps its earlier value.
                    tv_reward_content.text = "未设置"
                }
            }
            else -> {
            }
        }
    }

    fun updateSuperviseScoreInt(score: Int) {
        // Sets the points directly, without checking the plan type.
        tv_current_points.text = score.toString()
    }
}
