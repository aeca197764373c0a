/*
 * Decides for each touch whether a ClickableSpan lies under the finger. It moves the touch point
 * into layout coordinates, maps it to a line and then to a character offset, and clicks a span
 * found at that offset on ACTION_UP. Touches that miss a link return false, so the parent keeps
 * them; PContentTextView forwards its touches here.
 */
package com.raldato.plan.ui.widget

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Like LinkMovementMethod, but a touch that isn't on a link is not consumed, so the row under the
 * text still gets its click and long click.
 */
class LinkMovementClickMethod : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) return false
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val layout = widget.layout ?: return false
        val line = layout.getLineForVertical(y)
        // Past the end of a short line, getOffsetForHorizontal still returns the line's last
        // offset, so a tap in the blank area could hit a link that ends the line; this check
        // rejects such taps.
        if (x > layout.getLineWidth(line)) return false
        val off = layout.getOffsetForHorizontal(line, x.toFloat())
        val link = buffer.getSpans(off, off, ClickableSpan::class.java).firstOrNull() ?: return false
        if (action == MotionEvent.ACTION_UP) link.onClick(widget)
        // Down is consumed on a link so that the matching up comes back to this method; the click
        // fires only on up.
        return true
    }

    companion object {
        private var instance: LinkMovementClickMethod? = null

        @JvmStatic
        fun getInstance(): LinkMovementClickMethod {
            return instance ?: LinkMovementClickMethod().also { instance = it }
        }
    }
}
