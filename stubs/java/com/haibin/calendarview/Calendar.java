// Stand-in for haibin CalendarView's Calendar (com.haibin.calendarview): one day of the month grid and its schemes.
package com.haibin.calendarview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Calendar implements Serializable, Comparable<Calendar> {
    private int year, month, day;
    private boolean currentMonth, currentDay;
    private List<Scheme> schemes;

    public int getYear() { return year; }
    public void setYear(int y) { year = y; }
    /** 1..12 */
    public int getMonth() { return month; }
    public void setMonth(int m) { month = m; }
    public int getDay() { return day; }
    public void setDay(int d) { day = d; }
    public boolean isCurrentMonth() { return currentMonth; }
    public void setCurrentMonth(boolean b) { currentMonth = b; }
    public boolean isCurrentDay() { return currentDay; }
    public void setCurrentDay(boolean b) { currentDay = b; }
    public List<Scheme> getSchemes() { return schemes; }
    public void setSchemes(List<Scheme> s) { schemes = s; }

    public void addScheme(Scheme s) {
        if (schemes == null) schemes = new ArrayList<>();
        schemes.add(s);
    }

    /**
     * Only the scheme list counts here. The library's Calendar also carries a single scheme text
     * and color, and its hasScheme is also true when that text is set.
     */
    public boolean hasScheme() { return schemes != null && !schemes.isEmpty(); }

    /** Local midnight of this day. */
    public long getTimeInMillis() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    /** 1 (Sunday) .. 7 (Saturday), as java.util.Calendar. */
    public int getWeek() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.get(java.util.Calendar.DAY_OF_WEEK);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && ((Calendar) o).year == year && ((Calendar) o).month == month && ((Calendar) o).day == day;
    }

    @Override
    public int hashCode() { return (year * 100 + month) * 100 + day; }

    @Override
    public int compareTo(Calendar o) { return Integer.compare(hashCode(), o.hashCode()); }

    /** yyyyMMdd; the key of the selected and scheme maps. */
    @Override
    public String toString() { return String.format(Locale.US, "%d%02d%02d", year, month, day); }

    public static final class Scheme implements Serializable {
        private int type, shcemeColor;
        private String scheme, other;

        public Scheme() { }

        public Scheme(int type, int color, String scheme) { this.type = type; shcemeColor = color; this.scheme = scheme; }

        public int getType() { return type; }
        public void setType(int t) { type = t; }
        public int getShcemeColor() { return shcemeColor; }
        public void setShcemeColor(int c) { shcemeColor = c; }
        public String getScheme() { return scheme; }
        public void setScheme(String s) { scheme = s; }
        public String getOther() { return other; }
        public void setOther(String o) { other = o; }
    }
}
