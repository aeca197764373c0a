/*
 * Custom view that draws the current wall-clock time as four rounded cards, with a colon between
 * the hour pair and the minute pair. start() queues a self-reposting Runnable that can refresh the
 * elapsed-seconds counter and then invalidates, so onDraw formats a fresh Date each second.
 * Detaching removes the ticker, and attaching again after start() reposts it at once. The size
 * setters request layout because onMeasure derives the width from digitWidth, the gap and the
 * measured colon width.
 */
package com.effective.android.component.absorbed.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.effective.android.base.util.DisplayUtils
import com.effective.android.base.util.dp
import com.effective.android.component.absorbed.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows the time as HH:mm on four digit cards, redrawn every second. start(true) also counts the
 * seconds since start in mTimeClockDurationSeconds.
 */
class DigitClock @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    @JvmField
    var mTimeClockDurationSeconds = 0

    /**
     * These size setters call requestLayout because onMeasure depends on them, and invalidate
     * because onDraw does too.
     */
    var digitTextSize = DisplayUtils.sp2px(context, 60f)
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }
    var splitterDigitTextSize = DisplayUtils.sp2px(context, 60f)
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }
    var splitterPadding = dp(6)
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    /**
     * Half of a card's height. A card spans centerY plus or minus this value, so the default 50dp
     * gives a 100dp card.
     */
    private var halfDigitHeight = dp(50)
    private var digitWidth = dp(40)
    private var started = false
    private var countDuration = false
    private var startTime = 0L
    /**
     * "HHmm" gives four characters in 24-hour form, such as "0905" at 9:05, and onDraw indexes
     * them 0 to 3.
     */
    private val format = SimpleDateFormat("HHmm", Locale.getDefault())
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
    }
    private val rect = RectF()
    /**
     * Elapsed time is recomputed from startTime on each run, so late or skipped posts do not add
     * up to drift in mTimeClockDurationSeconds.
     */
    private val ticker = object : Runnable {
        override fun run() {
            // elapsedRealtime is monotonic, so changing the wall clock does not change the counted
            // duration.
            if (countDuration) mTimeClockDurationSeconds = ((SystemClock.elapsedRealtime() - startTime) / 1000).toInt()
            invalidate()
            postDelayed(this, 1000)
        }
    }

    fun setHalfDigitHeightAndDigitWidth(halfDigitHeight: Int, digitWidth: Int) {
        this.halfDigitHeight = halfDigitHeight
        this.digitWidth = digitWidth
        requestLayout()
        invalidate()
    }

    fun start(countDuration: Boolean) {
        this.countDuration = countDuration
        started = true
        startTime = SystemClock.elapsedRealtime()
        mTimeClockDurationSeconds = 0
        // Removing first keeps a repeated start() from running two loops at once.
        removeCallbacks(ticker)
        postDelayed(ticker, 1000)
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (started) {
            removeCallbacks(ticker)
            // Posted without delay so the display catches up at once with time that passed while
            // detached.
            post(ticker)
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(ticker)
        super.onDetachedFromWindow()
    }

    /**
     * Space inside each digit pair, in px by integer division: a 40px digitWidth gives 5px.
     */
    private fun gap() = digitWidth / 8

    /**
     * Side effect: leaves paint.textSize at the splitter size. onDraw sets textSize again before
     * each drawText.
     */
    private fun splitterWidth(): Int {
        paint.textSize = splitterDigitTextSize.toFloat()
        return (paint.measureText(":") + 2 * splitterPadding).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width example: digitWidth 40, gap 5 and a splitter width of 30 give 160 + 10 + 30 =
        // 200px, plus horizontal padding.
        setMeasuredDimension(
            resolveSize(4 * digitWidth + 2 * gap() + splitterWidth() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(2 * halfDigitHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val time = format.format(Date())
        val splitterWidth = splitterWidth()
        var x = (width - (4 * digitWidth + 2 * gap() + splitterWidth)) / 2f
        val centerY = height / 2f
        for (i in 0..3) {
            if (i == 2) {
                paint.color = ContextCompat.getColor(context, R.color.colorTextPrimary)
                paint.textSize = splitterDigitTextSize.toFloat()
                // ascent is negative, so subtracting (descent + ascent) / 2 puts the glyph's
                // vertical middle on centerY.
                canvas.drawText(":", x + splitterWidth / 2f, centerY - (paint.descent() + paint.ascent()) / 2, paint)
                x += splitterWidth
            }
            rect.set(x, centerY - halfDigitHeight, x + digitWidth, centerY + halfDigitHeight)
            paint.color = CARD_COLOR
            canvas.drawRoundRect(rect, digitWidth / 8f, digitWidth / 8f, paint)
            paint.color = Color.WHITE
            paint.textSize = digitTextSize.toFloat()
            canvas.drawText(time[i].toString(), rect.centerX(), centerY - (paint.descent() + paint.ascent()) / 2, paint)
            paint.color = LINE_COLOR
            // A 2px dark band across the middle of the card.
            canvas.drawRect(x, centerY - 1, x + digitWidth, centerY + 1, paint)
            // The gap is added after i == 0 and i == 2 only, inside the hour and minute pairs. The
            // splitter supplies the space between the pairs.
            x += digitWidth + if (i % 2 == 0) gap() else 0
        }
    }

    companion object {
        private const val CARD_COLOR = 0xFF2B2B2B.toInt()
        private const val LINE_COLOR = 0xFF141414.toInt()
    }
}
