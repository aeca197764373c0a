/*
 * Shows a count-toward-target bar with a text ratio, a percent label and a pivot marker that rides
 * along the bar. initView inflates the layout and tints the pivot, the bar's progress layer and
 * the percent text with the primary colour. updateProgress then writes the texts, sets both
 * primary and secondary progress, and moves the pivot by translationX. The pivot position comes
 * from the bar's current left, right and width, so it depends on the bar already having been laid
 * out.
 */
package com.raldato.plan.ui.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanTargetCount
import com.raldato.plan.utils.SkinUtils
import com.effective.android.panel.utils.DisplayUtil
import kotlinx.android.synthetic.main.widget_plan_countdown.view.*
import kotlin.math.max
import kotlin.math.min

class PlanProgressView : RelativeLayout {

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
        LayoutInflater.from(context).inflate(R.layout.widget_plan_countdown, this, true)
        iv_pivot.setColorFilter(SkinUtils.getColorCompat(context, R.color.colorPrimary))
        (progress_bar_countdown.progressDrawable as LayerDrawable).let {
            it.findDrawableByLayerId(android.R.id.progress).apply {
                setColorFilter(
                    PorterDuffColorFilter(
                        SkinUtils.getColorCompat(context, R.color.colorPrimary),
                        PorterDuff.Mode.SRC_IN
                    )
                )
            }
        }
        tv_progess_percent.setTextColor(SkinUtils.getColorCompat(context, R.color.colorPrimary))
    }

    fun updateProgress(planTargetCount: PlanTargetCount) {
        // This capped value is used only for the pivot. The bar itself receives the uncapped
        // percent.
        val percent = min(planTargetCount.percent.toInt(), 100)
        tv_progress.text = "${planTargetCount.currentCount} / ${planTargetCount.totalCount}"
        tv_progess_percent.text = "${planTargetCount.percentStr}%"
        progress_bar_countdown.progress = planTargetCount.percent.toInt()
        progress_bar_countdown.secondaryProgress = planTargetCount.percent.toInt()
        // move the pivot along the bar, clamped between its left edge and right edge
        val translationX = min(
            progress_bar_countdown.right.toFloat(),
            max(
                progress_bar_countdown.left.toFloat() + DisplayUtil.dip2px(context, 2f),
                progress_bar_countdown.left + progress_bar_countdown.width * (percent / 100f)
            )
        )
        iv_pivot.translationX = translationX
    }
}
