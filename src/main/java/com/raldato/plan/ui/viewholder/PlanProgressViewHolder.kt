/*
 * Draws a count-progress row. bind first tints the pivot marker, the bar's progress layer and the
 * percent text with the skin's primary color. updateProgress then writes the count and percent
 * text, fills the bar and slides the pivot along it. The pivot position comes from the bar's left,
 * right and width at call time, so it follows the bar's current laid-out bounds.
 */
package com.raldato.plan.ui.viewholder

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanTargetCount
import com.raldato.plan.utils.SkinUtils
import com.effective.android.panel.utils.DisplayUtil
import kotlin.math.max
import kotlin.math.min

class PlanProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Runs on every bind and reads the primary color each time. The bar's progressDrawable must be
     * a LayerDrawable with an android.R.id.progress layer, since only that layer is tinted.
     */
    private fun initView() {
        // Set pivot ImageView color dynamically
        itemView.findViewById<ImageView>(R.id.iv_pivot).setColorFilter(SkinUtils.getColorCompat(itemView.context, R.color.colorPrimary))

        // Set ProgressBar progress color
        (itemView.findViewById<ProgressBar>(R.id.progress_bar_countdown).progressDrawable as LayerDrawable)
            .findDrawableByLayerId(android.R.id.progress)
            .colorFilter = PorterDuffColorFilter(SkinUtils.getColorCompat(itemView.context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN)

        // Set TextView text color
        itemView.findViewById<TextView>(R.id.tv_progess_percent)
            .setTextColor(SkinUtils.getColorCompat(itemView.context, R.color.colorPrimary))
    }

    fun bind(planTargetCount: PlanTargetCount) {
        initView()
        updateProgress(planTargetCount)
    }

    fun updateProgress(planTargetCount: PlanTargetCount) {
        // Capped at 100 only for the pivot. The bar receives the raw percent, which ProgressBar
        // clamps to its own maximum.
        val percent = min(planTargetCount.percent.toInt(), 100)
        itemView.findViewById<TextView>(R.id.tv_progress).text = "${planTargetCount.currentCount} / ${planTargetCount.totalCount}"
        itemView.findViewById<TextView>(R.id.tv_progess_percent).text = planTargetCount.percentStr + "%"

        itemView.findViewById<ProgressBar>(R.id.progress_bar_countdown).progress = planTargetCount.percent.toInt()
        itemView.findViewById<ProgressBar>(R.id.progress_bar_countdown).secondaryProgress = planTargetCount.percent.toInt()

        val progressEnd = itemView.findViewById<ProgressBar>(R.id.progress_bar_countdown).right.toFloat()
        val progressStart = itemView.findViewById<ProgressBar>(R.id.progress_bar_countdown).left.toFloat()
        // The pivot's x is the bar's left plus percent of its width, kept at least 2dp past the
        // left edge and no further than the right edge. Example: left 40, width 600 and right 640
        // at 30% give 220; 0% gives 40 plus 2dp; 100% gives 640.
        val currentPosition = min(
            progressEnd,
            max(
                progressStart + DisplayUtil.dip2px(itemView.context, 2f),
                progressStart + (itemView.findViewById<ProgressBar>(R.id.progress_bar_countdown).width * (percent / 100f))
            )
        )
        itemView.findViewById<ImageView>(R.id.iv_pivot).translationX = currentPosition
    }
}
