// Part of the haibin CalendarView stand-in (com.haibin.calendarview): the month view used when the layout names none.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Extends MultiMonthView here, so it draws multi-select marks; the library's DefaultMonthView is a
 * MonthView subclass.
 */
public class DefaultMonthView extends MultiMonthView {
    public DefaultMonthView(Context context) { super(context); }

    private float radius() { return Math.min(mItemWidth, mItemHeight) * 0.4f; }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar c, int x, int y, boolean hasScheme, boolean pre, boolean next) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, radius(), mSelectedPaint);
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar c, int x, int y, boolean isSelected) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, radius(), mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar c, int x, int y, boolean hasScheme, boolean isSelected) {
        canvas.drawText(String.valueOf(c.getDay()), x + mItemWidth / 2f, y + mTextBaseLine,
                isSelected ? mSelectTextPaint : c.isCurrentDay() ? mCurDayTextPaint
                        : !c.isCurrentMonth() ? mOtherMonthTextPaint : hasScheme ? mSchemeTextPaint : mCurMonthTextPaint);
    }
}
