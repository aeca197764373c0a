/*
 * Renders a plan goal as a progress card. updateProgress fills the labels from a PlanGoal, colours
 * the day count and the done count with the primary colour, and places the bar and the floating
 * current-value label. The isPositive flag picks one of two layouts: a bar anchored at the start,
 * where the label slides right from the left edge, or a bar that grows from the centre inside its
 * own container, where the label is shifted away from the centre. Child views come from the layout
 * inflated in initView, and every constructor runs initView before updateProgress can be called.
 */
package com.raldato.plan.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanGoal
import com.raldato.plan.utils.SkinUtils
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.DisplayUtils
import com.effective.android.base.util.ScreenUtils
import com.effective.android.base.util.convertToSting
import kotlinx.android.synthetic.main.widget_plan_goal.view.*

class PlanGoalView : RelativeLayout {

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

    private fun initView() {
        // Inflating with attachToRoot true makes this view the parent, so the synthetic child
        // references such as tv_current_value resolve against it.
        LayoutInflater.from(context).inflate(R.layout.widget_plan_goal, this, true)
    }

    @SuppressLint("SetTextI18n")
    fun updateProgress(planGoal: PlanGoal) {
        tv_current_value.text = convertToSting(planGoal.curCount)
        // Both bringToFront calls raise these views above their siblings, so the value label is
        // drawn over the bar.
        tv_current_value.bringToFront()
        fl_progress.bringToFront()

        // The label is measured as text width plus 12dp of padding; the positive branch uses this
        // to keep the label inside the track.
        val valueWidth =
            tv_current_value.paint.measureText(convertToSting(planGoal.curCount)) + DisplayUtils.dip2px(
                context,
                12f
            )

        val daysBetween = DateUtils.getDaysBetween(planGoal.startDate, DateUtils.getToday())
        // The subtitle is the title, then the day count between two fixed characters.
        val dayText = buildString { append(planGoal.title); append("第"); append(daysBetween); append("天") }
        SpannableString(dayText).apply {
            // The span covers only the digits of the day count. For example, a two-character title
            // gives a start of 3, and 15 days gives an end of 5.
            setSpan(
                ForegroundColorSpan(SkinUtils.getColorCompat(context, R.color.colorPrimary)),
                (planGoal.title + "第").length,
                (planGoal.title + "第").length + daysBetween.toString().length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }.let {
            tv_subtitle.text = it
        }

        val resultText = "已${planGoal.title}${convertToSting(planGoal.doCount)}${planGoal.unit}"
        SpannableString(resultText).apply {
            // The span covers only the digits of doCount, which follow the leading character and
            // the title.
            setSpan(
                ForegroundColorSpan(SkinUtils.getColorCompat(context, R.color.colorPrimary)),
                ("已" + planGoal.title).length,
                ("已" + planGoal.title).length + convertToSting(planGoal.doCount).length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }.let {
            tv_result.text = it
        }

        tv_initial_value.text = convertToSting(planGoal.fromCount)
        tv_end_value.text = convertToSting(planGoal.totalCount)

        // Both dates are reformatted from dashes to slashes; the inputs are expected in
        // yyyy-MM-dd.
        tv_start_date.text = DateUtils.covertFormat("yyyy-MM-dd", "yyyy/MM/dd", planGoal.startDate)
        tv_end_date.text = DateUtils.covertFormat("yyyy-MM-dd", "yyyy/MM/dd", planGoal.endDate)

        if (planGoal.isPositive) {
            iv_result.setImageResource(R.drawable.ic_emoji_positive)
            progress_bar_goal.visibility = View.VISIBLE
            ll_progress_bar_goal_negative.visibility = View.GONE
            progress_bar_goal.progress = planGoal.percent.toInt()
            // The bar is capped at 95, but the label below is still placed from the uncapped
            // percent.
            if (progress_bar_goal.progress > 95) {
                progress_bar_goal.progress = 95
            }
            val trackWidth =
                (ScreenUtils.getDisplayWidth(context) - DisplayUtils.dip2px(context, 56f)).toFloat()
            // keep the value label inside the track
            var translationWidth = trackWidth * planGoal.percent / 100f - valueWidth / 2f
            // Example: a trackWidth of 1000 with a valueWidth of 100 gives 450 at 50%. At 98% it
            // gives 930, which is capped to 900. At 2% it gives -30, which is raised to 0.
            if (translationWidth > trackWidth - 1f * valueWidth) {
                translationWidth = trackWidth - 1f * valueWidth
            } else if (translationWidth < 0) {
                translationWidth = 0f
            }
            (tv_current_value.layoutParams as FrameLayout.LayoutParams).apply {
                gravity = Gravity.START
                marginStart = translationWidth.toInt()
                marginEnd = 0
            }.let {
                tv_current_value.layoutParams = it
            }
            v_start_line.visibility = View.VISIBLE
            v_center_line.visibility = View.GONE
            (tv_initial.layoutParams as ConstraintLayout.LayoutParams).apply {
                // In this branch the initial-value label is pinned to the parent's start with a
                // 16dp margin, beside the start line.
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.UNSET
                marginStart = DisplayUtils.dip2px(context, 16f)
            }.let {
                tv_initial.layoutParams = it
            }
        } else {
            iv_result.setImageResource(R.drawable.ic_emoji_negative)
            ll_progress_bar_goal_negative.visibility = View.VISIBLE
            progress_bar_goal.visibility = View.GONE
            v_center_line.visibility = View.VISIBLE
            // Here percent is expected to be negative, so negating it gives a positive fill. The
            // fill is then capped at 75.
            progress_bar_goal_negative.progress = -planGoal.percent.toInt()
            if (progress_bar_goal_negative.progress > 75) {
                progress_bar_goal_negative.progress = 75
            }
            val trackWidth =
                (ScreenUtils.getDisplayWidth(context) - DisplayUtils.dip2px(context, 56f)).toFloat()
            // The offset is the capped progress share of half the track. For example, a track of
            // 1000 at progress 40 gives 200. It is applied as the end margin of a horizontally
            // centred label.
            val translationWidth =
                ((trackWidth / 2).toInt() * progress_bar_goal_negative.progress / 100f).toInt()
            (tv_current_value.layoutParams as FrameLayout.LayoutParams).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                marginStart = 0
                marginEnd = translationWidth
            }.let {
                tv_current_value.layoutParams = it
            }
            v_start_line.visibility = View.GONE
            v_center_line.visibility = View.VISIBLE
            (tv_initial.layoutParams as ConstraintLayout.LayoutParams).apply {
                // Constraining both sides to the parent centres the initial-value label under the
                // centre line.
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                marginStart = DisplayUtils.dip2px(context, 0f)
            }.let {
                tv_initial.layoutParams = it
            }
        }
    }
}
