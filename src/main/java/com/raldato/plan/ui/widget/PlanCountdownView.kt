/*
 * Shows a plan's countdown progress as a bar, count and percent text, plus a pivot image that
 * slides along the bar. initView inflates the layout and tints the parts with the primary color.
 * setPlan stores the plan that a tap on progress_layout opens in PlanCountdownDetailActivity.
 * updateProgress is called with fresh counts and moves the pivot using the bar's laid-out bounds.
 */
package com.raldato.plan.ui.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanTargetCount
import com.raldato.plan.ui.activity.PlanCountdownDetailActivity
import com.raldato.plan.utils.SkinUtils
import com.effective.android.panel.utils.DisplayUtil

class PlanCountdownView :RelativeLayout{
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        initView()
    }

    /**
     * Stays null until setPlan gets a non-null plan, and the click listener ignores taps while it
     * is null.
     */
    var planInfo :PlanInfo?=null




    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_plan_countdown, this, true)
        // The pivot, the progress layer and the percent text are all tinted with the primary
        // color. SRC_IN keeps the layer's shape and replaces its color.
        findViewById<ImageView>(R.id.iv_pivot).setColorFilter(SkinUtils.getColorCompat(context,R.color.colorPrimary))
        (findViewById<ProgressBar>(R.id.progress_bar_countdown).progressDrawable as LayerDrawable).findDrawableByLayerId(android.R.id.progress)
                .setColorFilter(PorterDuffColorFilter(SkinUtils.getColorCompat(context,R.color.colorPrimary), PorterDuff.Mode.SRC_IN))
        findViewById<TextView>(R.id.tv_progess_percent).setTextColor(SkinUtils.getColorCompat(context,R.color.colorPrimary))

        findViewById<RelativeLayout>(R.id.progress_layout).setOnClickListener {
            if (planInfo != null) {
                PlanCountdownDetailActivity.start(context!!,planInfo!!)
            }
        }

    }

    fun setPlan(plan: PlanInfo?) {
        // A null argument keeps the previous plan instead of clearing it.
        if (plan == null) return
        planInfo = plan

    }
    /**
     * 更新当前进度条进度
     */
    fun updateProgress(planTargetCount: PlanTargetCount) {
        // 计算进度百分比
        val percent = Math.min(planTargetCount.percent.toInt(), 100)
        // 更新字符
        findViewById<TextView>(R.id.tv_progress).text = "${planTargetCount.currentCount}"+" / "+"${planTargetCount.totalCount}"
        findViewById<TextView>(R.id.tv_progess_percent).text = "${planTargetCount.percentStr}%"
        // 更新进度 & 子进度
        findViewById<ProgressBar>(R.id.progress_bar_countdown).progress = planTargetCount.percent.toInt()
        findViewById<ProgressBar>(R.id.progress_bar_countdown).secondaryProgress = planTargetCount.percent.toInt()
        // 更新进度转轴位置
        val maxX = findViewById<ProgressBar>(R.id.progress_bar_countdown).right.toFloat()
        val minX = findViewById<ProgressBar>(R.id.progress_bar_countdown).left.toFloat()
        // Example: left=40, right=440, width=400. At 50% the pivot sits at 40+200=240. At 0% it
        // sits at 40 plus 2dp. The result never goes past right, 440.
        val currentX = Math.min(maxX,
                Math.max(minX + DisplayUtil.dip2px(context, 2.0f), minX + (findViewById<ProgressBar>(R.id.progress_bar_countdown).width * (percent / 100.0f))))
        findViewById<ImageView>(R.id.iv_pivot).translationX = currentX
    }
}
