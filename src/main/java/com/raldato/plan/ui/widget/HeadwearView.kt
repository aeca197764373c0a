package com.raldato.plan.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.raldato.plan.R
import com.effective.android.base.util.dp

/**
 * The luck value of the "more" page: a label and one star per point, lit up to the current value
 * (luck is capped at 7).
 */
class HeadwearView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val stars = ArrayList<ImageView>()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(TextView(context).apply {
            text = context.getString(R.string.luck_value)
            textSize = 12f
            setTextColor(0xFF666666.toInt())
        })
        repeat(MAX_LUCK) {
            val star = ImageView(context).apply { setImageResource(R.drawable.se_star) }
            stars.add(star)
            addView(star, LayoutParams(dp(10), dp(10)).apply { marginStart = dp(3) })
        }
    }

    fun setLuckValue(luck: Int?) {
        stars.forEachIndexed { i, star -> star.isSelected = i < (luck ?: 0) }
    }

    companion object {
        private const val MAX_LUCK = 7
    }
}
