/*
 * Fills in a floating result panel after a plan check-in. checkResult chooses a score or
 * lucky-value display from the plan type and decides what tapping the success area does. The
 * Triple carries a success flag first, a lucky value second and a score third. Each display reads
 * the flag and only one of the two numbers. Dismissal hides the view, while the show and swipe-out
 * hooks do nothing.
 */
package com.raldato.plan.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.ui.activity.GroupOrgMemberActivity
import com.raldato.plan.utils.PlanUtils
import com.effective.android.base.ContextProvider

class PlanCheckResultView : AbsFloatAlertView {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    /**
     * On success, the sub-title shows the formatted lucky value when it is above zero, e.g. 5, and
     * a fixed no-value text for 0 or less. On failure, the icon and both texts switch to their
     * fail variants.
     */
    private fun showLuck(data: Triple<Boolean, Int, Int>, plan: PlanInfo) {
        if (data.first) {
            findViewById<ImageView>(R.id.iv_check_result)
                    .setImageResource(R.drawable.ic_plan_check_success)
            findViewById<TextView>(R.id.tv_check_result).text = String.format("%s 打卡成功", plan.title)
            if (data.second > 0) {
                findViewById<TextView>(R.id.tv_sub_title).text = String.format(ContextProvider.globalApplication.getString(R.string.plancheckresultview_lucky_value___d), data.second)
            } else {
                findViewById<TextView>(R.id.tv_sub_title).text = ContextProvider.globalApplication.getString(R.string.plancheckresultview_no_lucky_value_obtained)
            }
            // The trailing arrow icon is set only on the success path.
            findViewById<TextView>(R.id.tv_sub_title)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_plan_check_right, 0)
        } else {
            findViewById<ImageView>(R.id.iv_check_result)
                    .setImageResource(R.drawable.ic_plan_check_fail)
            findViewById<TextView>(R.id.tv_check_result).text = String.format("%s 目标未达成", plan.title)
            findViewById<TextView>(R.id.tv_sub_title).text = ContextProvider.globalApplication.getString(R.string.plancheckresultview_come_on_next_time_)
        }
    }

    private fun showScore(data: Triple<Boolean, Int, Int>, plan: PlanInfo) {
        if (data.first) {
            findViewById<ImageView>(R.id.iv_check_result)
                    .setImageResource(R.drawable.ic_plan_check_success)

            // The score path ignores data.second and shows data.third, even when it is zero.
            val score: Int = data.third

            findViewById<TextView>(R.id.tv_check_result).text = String.format("%s 打卡成功", plan.title)
            findViewById<TextView>(R.id.tv_sub_title).text = String.format(ContextProvider.globalApplication.getString(R.string.plancheckresultview_integral___d), score)
            findViewById<TextView>(R.id.tv_sub_title)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_plan_check_right, 0)
        } else {
            findViewById<ImageView>(R.id.iv_check_result)
                    .setImageResource(R.drawable.ic_plan_check_fail)
            findViewById<TextView>(R.id.tv_check_result).text = String.format("%s 目标未达成", plan.title)
            findViewById<TextView>(R.id.tv_sub_title).text = ContextProvider.globalApplication.getString(R.string.plancheckresultview_come_on_next_time_)
        }
    }

    fun checkResult(plan: PlanInfo, triple: Triple<Boolean, Int, Int>) {
        // Company plans show the score, and tapping the success area starts GroupOrgMemberActivity
        // for plan.groupOrgId and then fades the panel out.
        if (plan.type == PlanUtils.TYPE_COMPANY) {
            showScore(triple, plan)
            findViewById<RelativeLayout>(R.id.success_layout).setOnClickListener {
                GroupOrgMemberActivity.start(context, plan.groupOrgId)
                fadeOutAnimation()
            }
        } else if (plan.type == PlanUtils.TYPE_SUPERVISE) {
            // Supervise plans show the score, but this branch sets no click listener on the
            // success area.
            showScore(triple, plan)
        } else {
            // Every other plan type uses the lucky-value display, and tapping the success area
            // only fades the panel out.
            showLuck(triple, plan)
            findViewById<RelativeLayout>(R.id.success_layout).setOnClickListener {
                fadeOutAnimation()
            }
        }
    }

    /**
     * Inflates the result layout into this view; the constructors call it, and the findViewById
     * lookups in the display methods need it to have run.
     */
    override fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_plan_check_result_layout, this, true)
    }

    override fun onViewShow() {
    }

    override fun onSwipeOut() {
    }

    override fun onViewDismiss() {
        // GONE takes the panel out of layout as well as hiding it.
        visibility = View.GONE
    }

}
