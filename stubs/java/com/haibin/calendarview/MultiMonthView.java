// Stand-in for haibin CalendarView's MultiMonthView (com.haibin.calendarview): a month grid in multi-select mode; the
// subclass draws the selected mark, the scheme mark and the day text of each day.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class MultiMonthView extends BaseView {
    public MultiMonthView(Context context) { super(context); }

    protected boolean isCalendarSelected(Calendar calendar) {
        return mDelegate != null && mDelegate.mSelectedCalendars.containsKey(calendar.toString());
    }

    @Override
    void onDrawDay(Canvas canvas, Calendar c, int x, int y, int i) {
        boolean selected = isCalendarSelected(c), scheme = c.hasScheme();
        if (selected) {
            boolean pre = i > 0 && isCalendarSelected(mItems.get(i - 1));
            boolean next = i + 1 < mItems.size() && isCalendarSelected(mItems.get(i + 1));
            if (onDrawSelected(canvas, c, x, y, scheme, pre, next) && scheme) onDrawScheme(canvas, c, x, y, true);
        } else if (scheme) {
            onDrawScheme(canvas, c, x, y, false);
        }
        onDrawText(canvas, c, x, y, scheme, selected);
    }

    /** Returns whether the scheme mark should be drawn over the selected mark. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                                              boolean isSelectedPre, boolean isSelectedNext);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
