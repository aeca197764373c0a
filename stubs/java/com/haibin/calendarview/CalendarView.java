// Stand-in for haibin CalendarView (com.haibin.calendarview): a week bar over a month grid drawn by the month view the
// layout names (app:month_view, a MultiMonthView subclass); taps select days (multi-select) or go to the intercept
// listener, next/previous (buttons or swipe) change the month and call the month listener.
// XML: app:month_view, app:week_start_with (sun|mon|sat), app:calendar_height, app:day_text_size, app:week_bar_height,
// app:week_text_color, app:current_month_text_color, app:other_month_text_color, app:current_day_text_color,
// app:selected_text_color, app:selected_theme_color, app:scheme_text_color, app:scheme_theme_color.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CalendarView extends LinearLayout {
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    private final CalendarViewDelegate delegate = new CalendarViewDelegate();
    private final BaseView monthView;
    private OnMonthChangeListener monthListener;
    private OnCalendarInterceptListener interceptListener;
    private int year, month;

    public CalendarView(Context context) { this(context, null); }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        delegate.view = this;
        delegate.calendarHeight = dimen(attrs, "calendar_height", 56, TypedValue.COMPLEX_UNIT_DIP);
        delegate.dayTextSize = dimen(attrs, "day_text_size", 16, TypedValue.COMPLEX_UNIT_SP);
        int weekBarHeight = dimen(attrs, "week_bar_height", 40, TypedValue.COMPLEX_UNIT_DIP);
        int weekTextColor = color(attrs, "week_text_color", 0xFF333333);
        delegate.curMonthTextColor = color(attrs, "current_month_text_color", delegate.curMonthTextColor);
        delegate.otherMonthTextColor = color(attrs, "other_month_text_color", delegate.otherMonthTextColor);
        delegate.curDayTextColor = color(attrs, "current_day_text_color", delegate.curDayTextColor);
        delegate.selectedTextColor = color(attrs, "selected_text_color", delegate.selectedTextColor);
        delegate.selectedThemeColor = color(attrs, "selected_theme_color", delegate.selectedThemeColor);
        delegate.schemeTextColor = color(attrs, "scheme_text_color", delegate.schemeTextColor);
        delegate.schemeThemeColor = color(attrs, "scheme_theme_color", delegate.schemeThemeColor);
        String week = raw(attrs, "week_start_with");
        if (week != null) {
            week = week.trim().toLowerCase();
            delegate.weekStart = week.startsWith("mon") || week.equals("2") ? java.util.Calendar.MONDAY
                    : week.startsWith("sat") || week.equals("7") ? java.util.Calendar.SATURDAY : java.util.Calendar.SUNDAY;
        }
        monthView = createMonthView(context, raw(attrs, "month_view"));
        addView(new WeekBar(context, weekTextColor, weekBarHeight), new LayoutParams(LayoutParams.MATCH_PARENT, weekBarHeight));
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        monthView.setup(delegate);
        setMonth(getCurYear(), getCurMonth());
    }

    private static BaseView createMonthView(Context context, String className) {
        if (className != null && !className.isEmpty()) {
            try {
                return (BaseView) Class.forName(className).getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                throw new IllegalStateException("month_view " + className + " can't be created", e);
            }
        }
        return new DefaultMonthView(context);
    }

    private static int index(AttributeSet attrs, String name) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) if (name.equals(attrs.getAttributeName(i))) return i;
        return -1;
    }

    private static String raw(AttributeSet attrs, String name) {
        int i = index(attrs, name);
        return i < 0 ? null : attrs.getAttributeValue(i);
    }

    /** The attribute's value resolved (references too) through its own attr id. */
    private TypedArray typed(AttributeSet attrs, String name) {
        int i = index(attrs, name), id = i < 0 ? 0 : attrs.getAttributeNameResource(i);
        return id == 0 ? null : getContext().obtainStyledAttributes(attrs, new int[]{id});
    }

    private int dimen(AttributeSet attrs, String name, float def, int unit) {
        int d = (int) TypedValue.applyDimension(unit, def, getResources().getDisplayMetrics());
        TypedArray a = typed(attrs, name);
        if (a == null) return d;
        try { return a.getDimensionPixelSize(0, d); } finally { a.recycle(); }
    }

    private int color(AttributeSet attrs, String name, int def) {
        TypedArray a = typed(attrs, name);
        if (a == null) return def;
        try { return a.getColor(0, def); } finally { a.recycle(); }
    }

    private void setMonth(int y, int m) {
        year = y;
        month = m;
        java.util.Calendar c = java.util.Calendar.getInstance();
        int ty = c.get(java.util.Calendar.YEAR), tm = c.get(java.util.Calendar.MONTH) + 1, td = c.get(java.util.Calendar.DAY_OF_MONTH);
        c.clear();
        c.set(y, m - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, -((c.get(java.util.Calendar.DAY_OF_WEEK) - delegate.weekStart + 7) % 7));
        List<Calendar> items = new ArrayList<>(42);
        for (int i = 0; i < 42; i++, c.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
            Calendar d = new Calendar();
            d.setYear(c.get(java.util.Calendar.YEAR));
            d.setMonth(c.get(java.util.Calendar.MONTH) + 1);
            d.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
            d.setCurrentMonth(d.getMonth() == m);
            d.setCurrentDay(d.getYear() == ty && d.getMonth() == tm && d.getDay() == td);
            Calendar s = delegate.mSchemeDatesMap.get(d.toString());
            if (s != null && s.getSchemes() != null) d.setSchemes(new ArrayList<>(s.getSchemes()));
            items.add(d);
        }
        monthView.setMonth(y, m, items);
    }

    private void refresh() { setMonth(year, month); }

    void onDayClick(Calendar c) {
        if (interceptListener != null && interceptListener.onCalendarIntercept(c)) {
            interceptListener.onCalendarInterceptClick(c, true);
            return;
        }
        // Tapping a day of the previous or next month only toggles it and leaves the grid on the
        // current month. No date range or selection-count limit is checked, unlike the library's
        // multi-select.
        if (delegate.mSelectedCalendars.remove(c.toString()) == null) delegate.mSelectedCalendars.put(c.toString(), c);
        monthView.invalidate();
    }

    public int getCurYear() { return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR); }

    public int getCurMonth() { return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1; }

    public int getCurDay() { return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH); }

    public void setOnMonthChangeListener(OnMonthChangeListener l) { monthListener = l; }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener l) { interceptListener = l; }

    /**
     * smoothScroll is ignored here and in scrollToPre: the grid is rebuilt at once, while the
     * library animates its month pager when it is true.
     */
    public void scrollToNext(boolean smoothScroll) { moveMonth(1); }

    public void scrollToPre(boolean smoothScroll) { moveMonth(-1); }

    private void moveMonth(int by) {
        int m = year * 12 + (month - 1) + by;
        setMonth(m / 12, m % 12 + 1);
        if (monthListener != null) monthListener.onMonthChange(year, month);
    }

    public void addSchemeDate(Calendar calendar) {
        if (calendar == null || !calendar.hasScheme()) return;
        delegate.mSchemeDatesMap.put(calendar.toString(), calendar);
        refresh();
    }

    public void clearSchemeDate() {
        delegate.mSchemeDatesMap.clear();
        refresh();
    }

    public List<Calendar> getMultiSelectCalendars() {
        List<Calendar> out = new ArrayList<>(delegate.mSelectedCalendars.values());
        Collections.sort(out);
        return out;
    }

    public void putMultiSelect(Calendar... calendars) {
        for (Calendar c : calendars) if (c != null) delegate.mSelectedCalendars.put(c.toString(), c);
        monthView.invalidate();
    }

    public void clearMultiSelect() {
        delegate.mSelectedCalendars.clear();
        monthView.invalidate();
    }

    /** The weekday names, starting at the week's first day. */
    private class WeekBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String[] names = new DateFormatSymbols().getShortWeekdays();

        WeekBar(Context context, int color, int height) {
            super(context);
            paint.setColor(color);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
            setMinimumHeight(height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = (getWidth() - monthView.getPaddingLeft() - monthView.getPaddingRight()) / 7f;
            Paint.FontMetrics fm = paint.getFontMetrics();
            for (int i = 0; i < 7; i++)
                canvas.drawText(names[(delegate.weekStart - 1 + i) % 7 + 1], monthView.getPaddingLeft() + w * (i + 0.5f),
                        getHeight() / 2f - (fm.ascent + fm.descent) / 2f, paint);
        }
    }
}
