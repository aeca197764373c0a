/*
 * Builds a clickable row entirely in code. The constructor reads only android:text from the XML
 * attributes, for the title, then adds the title, description, red dot and arrow in that order.
 * setDesc and showRedDot change the row afterwards; the dot starts hidden and takes no space until
 * it is shown.
 */
package com.raldato.plan.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.effective.android.base.util.DisplayUtils

/**
 * A row of the "more" and settings lists: its title (android:text in the layout), a description on
 * the right, a red dot and an arrow.
 */
class MoreItemVIew @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val tvTitle = TextView(context)
    private val tvDesc = TextView(context)
    private val redDot = View(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = DisplayUtils.dip2px(context, 52f)
        val padding = DisplayUtils.dip2px(context, 16f)
        setPadding(padding, 0, padding, 0)
        isClickable = true
        // Only android.R.attr.text is requested, so index 0 is that attribute; the TypedArray is
        // recycled right after this single read.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        tvTitle.text = a.getText(0)
        a.recycle()
        tvTitle.setTextColor(Color.parseColor("#333333"))
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        // Width 0 with weight 1 lets the title take all the space left over by the description,
        // dot and arrow, which pushes them to the right edge.
        addView(tvTitle, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        tvDesc.setTextColor(Color.parseColor("#999999"))
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        addView(tvDesc, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        val dotSize = DisplayUtils.dip2px(context, 8f)
        redDot.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.RED)
        }
        // GONE rather than INVISIBLE, so the hidden dot and its margin leave no gap before the
        // arrow.
        redDot.visibility = View.GONE
        addView(redDot, LayoutParams(dotSize, dotSize).apply { leftMargin = dotSize })
        addView(TextView(context).apply {
            text = ">"
            setTextColor(Color.parseColor("#BBBBBB"))
            setPadding(dotSize, 0, 0, 0)
        })
    }

    fun setDesc(desc: String?) {
        tvDesc.text = desc
    }

    fun showRedDot(show: Boolean) {
        redDot.visibility = if (show) View.VISIBLE else View.GONE
    }
}
