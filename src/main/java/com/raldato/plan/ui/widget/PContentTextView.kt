package com.raldato.plan.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

/**
 * Record text. With LinkMovementClickMethod only touches on a link are taken; the rest go to the
 * record row (long press for the option sheet).
 */
class PContentTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val method = movementMethod
        val content = text
        if (method is LinkMovementClickMethod && content is Spannable) {
            return method.onTouchEvent(this, content, event)
        }
        return super.onTouchEvent(event)
    }
}
