/*
 * Draws each day cell of the month grid: a filled circle behind selected days, the day number, and
 * a small dot under today. Days with schemes get a circle coloured by scheme type in place of the
 * plain selection circle. onDrawScheme is empty, so every circle is drawn in onDrawSelected.
 * Selection is looked up by the calendar's string form in the delegate's map of selected
 * calendars.
 */
package com.haibin.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.raldato.plan.R
import com.raldato.plan.utils.SkinUtils
import com.effective.android.base.util.dp
import kotlin.math.min

class PlanMonthView(context: Context) : MultiMonthView(context) {

    companion object {
        const val SCHEME_FIX = 0
        const val SCHEME_FAILURE = 1
    }

    /**
     * Two fifths of the smaller cell side, capped at 18dp, with integer division done first: a
     * 100x60 px cell gives 60/5*2 = 24. Being lazy, it is computed once on first use and keeps
     * that value afterwards.
     */
    private val radius: Int by lazy {
        min(min(mItemWidth, mItemHeight) / 5 * 2, dp(18))
    }
    private val curDayRadius: Int by lazy {
        dp(2)
    }

    /**
     * Every day number is drawn at normal weight, and scheme circles are filled.
     */
    init {
        mSchemePaint.style = Paint.Style.FILL_AND_STROKE
        mCurDayTextPaint.isFakeBoldText = false
        mCurMonthTextPaint.isFakeBoldText = false
        mOtherMonthTextPaint.isFakeBoldText = false
        mSelectTextPaint.isFakeBoldText = false
        mSchemeTextPaint.isFakeBoldText = false
    }

    /**
     * The map's keys must use the same string as calendar.toString(), or a selected day is not
     * found.
     */
    override fun isCalendarSelected(calendar: Calendar): Boolean {
        return mDelegate.mSelectedCalendars.containsKey(calendar.toString())
    }

    override fun onDrawScheme(
        canvas: Canvas,
        calendar: Calendar?,
        x: Int,
        y: Int,
        isSelected: Boolean
    ) {

    }

    override fun onDrawSelected(
        canvas: Canvas,
        calendar: Calendar?,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelectedPre: Boolean,
        isSelectedNext: Boolean
    ): Boolean {
        val cx = x + mItemWidth / 2
        val cy = y + mItemHeight / 2
        mSelectedPaint.color = SkinUtils.getColorCompat(context, R.color.colorPrimary)
        // Each scheme draws its own circle at the same centre, so a later scheme covers an earlier
        // one. An unknown type draws nothing.
        if (hasScheme) {
            val cx = x + mItemWidth / 2
            val cy = y + mItemHeight / 2
            calendar?.schemes?.forEach {
                when (it.type) {
                    SCHEME_FIX -> {
                        mSchemePaint.color = SkinUtils.getColorCompat(context, R.color.colorPrimaryBg)
                        canvas.drawCircle(cx.toFloat(), cy.toFloat(), radius.toFloat(), mSchemePaint)
                    }
                    SCHEME_FAILURE -> {
                        mSchemePaint.color = Color.parseColor("#FFEDE9")
                        canvas.drawCircle(cx.toFloat(), cy.toFloat(), radius.toFloat(), mSchemePaint)
                    }
                }
            }
        } else {
            canvas.drawCircle(cx.toFloat(), cy.toFloat(), radius.toFloat(), mSelectedPaint)
        }
        return false
    }

    override fun onDrawText(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        val baselineY = mTextBaseLine + y
        val cx = x + mItemWidth / 2
        val text = calendar.day.toString()
        mSchemeTextPaint.color = Color.BLACK
        mCurDayTextPaint.color = SkinUtils.getColorCompat(context, R.color.colorPrimary)
        // On scheme days the selected text paint is never used, and current-month text is drawn in
        // black.
        if (hasScheme) {
            canvas.drawText(text, cx.toFloat(), baselineY, when {
                calendar.isCurrentDay -> mCurDayTextPaint
                calendar.isCurrentMonth -> mSchemeTextPaint
                else -> mOtherMonthTextPaint
            })
        } else {
            if (isSelected) {
                canvas.drawText(text, cx.toFloat(), baselineY, mSelectTextPaint)
            } else {
                canvas.drawText(text, cx.toFloat(), baselineY, when {
                    calendar.isCurrentDay -> mCurDayTextPaint
                    calendar.isCurrentMonth -> mCurMonthTextPaint
                    else -> mOtherMonthTextPaint
                })
            }
        }
        // small dot below the day circle marks today
        if (calendar.isCurrentDay) {
            // The dot's centre is placed at the cell middle plus radius plus dot radius plus 1dp,
            // which leaves its top edge 1dp below the day circle.
            canvas.drawCircle(cx.toFloat(), (y + mItemHeight / 2 + radius + curDayRadius + dp(1)).toFloat(), curDayRadius.toFloat(), mCurDayTextPaint)
        }
    }
}
