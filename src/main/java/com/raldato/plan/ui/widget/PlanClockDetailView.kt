package com.raldato.plan.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.raldato.plan.R

/**
 * One clock-in record row (widget_plan_clock_detail_layout). Its tag holds the uid of the user
 * bound to it, so late user loads for a recycled row are dropped.
 */
class PlanClockDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_plan_clock_detail_layout, this, true)
        // Built in code for list rows: full width unless a parent gives other params.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
