/*
 * Holds a point count between 1 and 99 and shows it between minus and plus buttons. Every change,
 * whether from the buttons or from setAccumulatePoints, goes through the same clamp, so the text
 * matches the stored value and getAccumulatePoints returns nothing outside the range.
 */
package com.raldato.plan.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.effective.android.base.util.dp

/**
 * "Points per clock-in" of a team plan: a label and a - value + stepper, at least 1.
 */
class PlanAccumulatePointsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var points = 1
    private val valueView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = dp(56)
        setPadding(dp(16), 0, dp(16), 0)
        addView(TextView(context).apply {
            text = "打卡积分"
            textSize = 15f
            setTextColor(0xFF333333.toInt())
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // At the bounds a click changes nothing: 1 - 1 = 0 is clamped back to 1, and 99 + 1 is
        // clamped back to 99.
        addView(stepButton("−") { setAccumulatePoints(points - 1) })
        valueView.apply {
            textSize = 15f
            gravity = Gravity.CENTER
            setTextColor(0xFF333333.toInt())
        }
        addView(valueView, LayoutParams(dp(48), LayoutParams.WRAP_CONTENT))
        addView(stepButton("+") { setAccumulatePoints(points + 1) })
        // Writes the initial value 1 into the text, which is empty until this call.
        setAccumulatePoints(points)
    }

    private fun stepButton(label: String, click: () -> Unit) = TextView(context).apply {
        text = label
        textSize = 20f
        gravity = Gravity.CENTER
        setTextColor(0xFF333333.toInt())
        layoutParams = LayoutParams(dp(36), dp(36))
        setOnClickListener { click() }
    }

    fun getAccumulatePoints(): Int = points

    fun setAccumulatePoints(points: Int) {
        // Out-of-range input is clamped, not rejected: 0 or a negative value becomes 1, and 150
        // becomes 99.
        this.points = points.coerceIn(1, MAX_POINTS)
        valueView.text = this.points.toString()
    }

    companion object {
        private const val MAX_POINTS = 99
    }
}
