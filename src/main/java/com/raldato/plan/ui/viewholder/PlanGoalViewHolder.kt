/*
 * Fills one goal-progress row. bind only delegates to updateProgress, which can also be called
 * alone to refresh a row that is already bound. It writes the counts, the dates and two sentences
 * with highlighted numbers, then picks one of two layouts from isPositive. A positive goal gets a
 * single bar with the current-value label sliding along it from the start; a negative goal gets a
 * bar that grows from the middle, with the label offset from the center. Each branch resets the
 * visibility, gravity, margins and constraints that the other branch changes, because a recycled
 * row may still carry the other branch's settings.
 */
package com.raldato.plan.ui.viewholder

import android.annotation.SuppressLint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanGoal
import com.raldato.plan.utils.SkinUtils
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.DisplayUtils
import com.effective.android.base.util.ScreenUtils
import com.effective.android.base.util.convertToSting

/**
 * 目标进度
 */
class PlanGoalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(planGoal: PlanGoal) {
        updateProgress(planGoal)
    }

    @SuppressLint("SetTextI18n")
    fun updateProgress(planGoal: PlanGoal) {
        itemView.findViewById<TextView>(R.id.tv_current_value).text = planGoal.curCount.convertToSting()
        // Moves the label and the bar frame to the top of their parents' drawing order, so the
        // label is drawn over any views it overlaps.
        itemView.findViewById<TextView>(R.id.tv_current_value).bringToFront()
        itemView.findViewById<FrameLayout>(R.id.fl_progress).bringToFront()
        // The label's measured text width plus 12dp of padding, in pixels. The positive branch
        // uses it to center the label on the progress point and to keep the label inside the bar.
        val curCountWidth = itemView.findViewById<TextView>(R.id.tv_current_value).paint.measureText(planGoal.curCount.convertToSting()) +
                DisplayUtils.dip2px(itemView.context, 12f)
        // 副标题
        val daysBetween = DateUtils.getDaysBetween(planGoal.startDate, DateUtils.getToday()).toInt()
        // Example: title 跑步 and 12 days since startDate give 跑步第12天. The span then starts at index
        // 3 (the length of 跑步第) and ends at 5, so only the digits 12 are colored.
        val subtitle = planGoal.title + "第${daysBetween}天"
        val subtitleSpanString = SpannableString(subtitle)
        val highlightStartIndex = (planGoal.title + "第").length
        val highlightEndIndex = highlightStartIndex + daysBetween.toString().length
        subtitleSpanString.setSpan(
            ForegroundColorSpan(SkinUtils.getColorCompat(itemView.context, R.color.colorPrimary)),
            highlightStartIndex,
            highlightEndIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        itemView.findViewById<TextView>(R.id.tv_subtitle).text = subtitleSpanString

        // Follows the same pattern for the done count: 已 plus title, then doCount, then unit. Only
        // the doCount digits are colored, starting at the length of the 已-and-title prefix.
        val resultContent = "已${planGoal.title}" + planGoal.doCount.convertToSting() + planGoal.unit
        val resultSpanString = SpannableString(resultContent)
        val resultHighlightStartIndex = "已${planGoal.title}".length
        val resultHighlightEndIndex = resultHighlightStartIndex + planGoal.doCount.convertToSting().length
        resultSpanString.setSpan(
            ForegroundColorSpan(SkinUtils.getColorCompat(itemView.context, R.color.colorPrimary)),
            resultHighlightStartIndex,
            resultHighlightEndIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        itemView.findViewById<TextView>(R.id.tv_result).text = resultSpanString
        itemView.findViewById<TextView>(R.id.tv_initial_value).text = planGoal.fromCount.convertToSting()
        itemView.findViewById<TextView>(R.id.tv_end_value).text = planGoal.totalCount.convertToSting()
        // Both dates arrive as yyyy-MM-dd and are shown as yyyy/MM/dd.
        itemView.findViewById<TextView>(R.id.tv_start_date).text = DateUtils.covertFormat("yyyy-MM-dd", "yyyy/MM/dd", planGoal.startDate)
        itemView.findViewById<TextView>(R.id.tv_end_date).text = DateUtils.covertFormat("yyyy-MM-dd", "yyyy/MM/dd", planGoal.endDate)
        // 正向
        if (planGoal.isPositive) {
            itemView.findViewById<ImageView>(R.id.iv_result).setImageResource(R.drawable.ic_emoji_positive)
            itemView.findViewById<ProgressBar>(R.id.progress_bar_goal).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.ll_progress_bar_goal_negative).visibility = View.GONE
            // The fill comes from percent and is capped at 95, while the label position below uses
            // percent directly.
            itemView.findViewById<ProgressBar>(R.id.progress_bar_goal).progress = planGoal.percent.toInt()
            if (itemView.findViewById<ProgressBar>(R.id.progress_bar_goal).progress > 95) {
                itemView.findViewById<ProgressBar>(R.id.progress_bar_goal).progress = 95
            }
            // The usable bar width in pixels: the display width minus 56dp of horizontal insets.
            var barWidth = (ScreenUtils.getDisplayWidth(itemView.context) - DisplayUtils.dip2px(itemView.context, 56f)).toFloat()
            // Centers the label on the percent point, then clamps its start margin to between 0
            // and the bar width minus the label width, so it stays within both ends. Example: a
            // 912px bar and a 100px label at 50% give 456 - 50 = 406. At 100%, 862 exceeds 812 and
            // becomes 812; at 0%, -50 becomes 0.
            val startMargin = barWidth * planGoal.percent / 100 - curCountWidth / 2
            barWidth -= curCountWidth * 1f
            val realStart = when {
                startMargin > barWidth -> {
                    barWidth
                }
                startMargin < 0 -> {
                    0f
                }
                else -> {
                    startMargin
                }
            }
            val layoutParams = itemView.findViewById<TextView>(R.id.tv_current_value).layoutParams as FrameLayout.LayoutParams
            // Start gravity and a zero end margin undo the center gravity and end margin that the
            // negative branch sets on the same view.
            layoutParams.gravity = Gravity.START
            layoutParams.marginStart = realStart.toInt()
            layoutParams.marginEnd = 0
            itemView.findViewById<TextView>(R.id.tv_current_value).layoutParams = layoutParams
            // Shows the start tick and hides the center line. tv_initial is then pinned to the
            // parent's start with a 16dp margin, and its end constraint is cleared so the starting
            // value sits at the bar's left end.
            itemView.findViewById<View>(R.id.v_start_line).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.v_center_line).visibility = View.GONE
            (itemView.findViewById<TextView>(R.id.tv_initial).layoutParams as ConstraintLayout.LayoutParams).let {
                it.startToStart = 0
                it.endToEnd = ConstraintLayout.LayoutParams.UNSET
                it.marginStart = DisplayUtils.dip2px(itemView.context, 16f)
                itemView.findViewById<TextView>(R.id.tv_initial).layoutParams = it
            }
        } else {
            // 负向
            itemView.findViewById<ImageView>(R.id.iv_result).setImageResource(R.drawable.ic_emoji_negative)
            // Negative goals swap in the two-sided bar and hide the single one.
            itemView.findViewById<LinearLayout>(R.id.ll_progress_bar_goal_negative).visibility = View.VISIBLE
            itemView.findViewById<ProgressBar>(R.id.progress_bar_goal).visibility = View.GONE
            itemView.findViewById<View>(R.id.v_center_line).visibility = View.VISIBLE
            // percent is negated so that a negative percent becomes a positive fill; a ProgressBar
            // clamps any negative value to its minimum. The fill is then capped at 75.
            itemView.findViewById<ProgressBar>(R.id.progress_bar_goal_negative).progress = -planGoal.percent.toInt()
            if (itemView.findViewById<ProgressBar>(R.id.progress_bar_goal_negative).progress > 75) {
                itemView.findViewById<ProgressBar>(R.id.progress_bar_goal_negative).progress = 75
            }
            // Half of the usable width, in whole pixels, because the fill grows from the center
            // across one half.
            val barWidth = (ScreenUtils.getDisplayWidth(itemView.context) - DisplayUtils.dip2px(itemView.context, 56f)) / 2
            // Uses the capped progress, so the label moves with the fill. Example: a 912px usable
            // width gives 456, and progress 50 gives a 228px end margin. With center gravity, this
            // moves the label 228px from the middle toward the start in a left-to-right layout.
            val startMargin = barWidth * itemView.findViewById<ProgressBar>(R.id.progress_bar_goal_negative).progress / 100f
            val layoutParams = itemView.findViewById<TextView>(R.id.tv_current_value).layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            layoutParams.marginStart = 0
            layoutParams.marginEnd = startMargin.toInt()
            itemView.findViewById<TextView>(R.id.tv_current_value).layoutParams = layoutParams
            itemView.findViewById<View>(R.id.v_start_line).visibility = View.GONE
            itemView.findViewById<View>(R.id.v_center_line).visibility = View.VISIBLE
            (itemView.findViewById<TextView>(R.id.tv_initial).layoutParams as ConstraintLayout.LayoutParams).let {
                // Constraining both sides to the parent centers tv_initial under the bar's
                // midpoint, with no start margin.
                it.startToStart = 0
                it.endToEnd = 0
                it.marginStart = DisplayUtils.dip2px(itemView.context, 0f)
                itemView.findViewById<TextView>(R.id.tv_initial).layoutParams = it
            }
        }
    }
}
