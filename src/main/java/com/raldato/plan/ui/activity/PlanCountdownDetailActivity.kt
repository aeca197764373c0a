/*
 * Shows a read-only summary of a plan's countdown, target-count and goal settings, taken from a
 * PlanInfo that start passes under the "extra_plan" key. onCreate sets visibility and text for
 * each section only when its attribute data exists, so otherwise the layout's own visibility
 * stands. getProgressFrequentText turns the numeric frequency type into a localized label for the
 * frequency row. The title bar text and back button are set up whether or not a plan arrived.
 */
package com.raldato.plan.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.ui.common.CommonActivity
import com.effective.android.base.ContextProvider

class PlanCountdownDetailActivity : CommonActivity() {

    /**
     * Null when the extra is missing or is not a PlanInfo, and then onCreate skips every plan
     * section.
     */
    private val planInfo by lazy {
        intent.getSerializableExtra("extra_plan") as? PlanInfo
    }

    override fun getLayoutRes() = R.layout.activity_plan_countdown_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        planInfo?.run {
            val attribute = planInfo!!.attributes
            if (attribute != null) {
                // A null or empty countdown date leaves the countdown block untouched.
                if (!TextUtils.isEmpty(attribute.countdownDate)) {
                    findViewById<TextView>(R.id.tv_time).text = attribute.countdownDate
                    findViewById<FrameLayout>(R.id.fl_count_down).visibility = View.VISIBLE
                }

                val frequency = attribute.planTargetCount
                if (frequency != null) {
                    findViewById<LinearLayout>(R.id.ll_target_progress).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_count).text = frequency.totalCount.toString()
                    // countType 1 shows the fixed per-clock count, and 2 shows the random block.
                    // Any other value shows neither.
                    if (frequency.countType == 1) {
                        findViewById<TextView>(R.id.tv_per_count).text = frequency.countPerClock.toString()
                        findViewById<LinearLayout>(R.id.ll_per_count).visibility = View.VISIBLE
                    } else if (frequency.countType == 2) {
                        findViewById<LinearLayout>(R.id.ll_random).visibility = View.VISIBLE
                    }
                    // Type 0 leaves the frequency row untouched. For example, type 3 shows the row
                    // with the monthly label.
                    if (frequency.frequencyType != 0) {
                        findViewById<FrameLayout>(R.id.fl_frequent).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_frequent).text =
                                getProgressFrequentText(frequency.frequencyType)
                    }
                }

                // The goal block shows the goal's target and starting values, title, unit and date
                // range as given, with no formatting.
                val goal = attribute.planGoal
                if (goal != null) {
                    findViewById<LinearLayout>(R.id.ll_plan_goal).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_challenge_value).text = goal.totalCount.toString()
                    findViewById<TextView>(R.id.tv_initial_value).text = goal.fromCount.toString()
                    findViewById<TextView>(R.id.tv_challenge_title).text = goal.title
                    findViewById<TextView>(R.id.tv_challenge_unit).text = goal.unit
                    findViewById<TextView>(R.id.tv_start_date).text = goal.startDate
                    findViewById<TextView>(R.id.tv_target_date).text = goal.endDate
                }
            }
        }

        findViewById<TextView>(R.id.tv_titlebar_text).text =
                ContextProvider.globalApplication.getString(R.string.plan_objectives)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Types 1 to 4 map to the daily, weekly, monthly and yearly strings. Any other value gives the
     * not-set string.
     */
    fun getProgressFrequentText(type: Int): String {
        var frequentText = ""
        when (type) {
            1 -> frequentText = getString(R.string.every_day)
            2 -> frequentText = getString(R.string.weekly)
            3 -> frequentText = getString(R.string.monthly)
            4 -> frequentText = getString(R.string.yearly)
            else -> frequentText = getString(R.string.plan_setting_not)
        }
        return frequentText
    }

    companion object {

        /**
         * Puts the plan under the same key that planInfo reads back.
         */
        fun start(activity: Context, planInfo: PlanInfo) {
            val intent = Intent(activity, PlanCountdownDetailActivity::class.java)
            intent.putExtra("extra_plan", planInfo)
            activity.startActivity(intent)
        }
    }
}
