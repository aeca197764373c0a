// Part of the haibin CalendarView stand-in (com.haibin.calendarview): the settings and state the views share.
package com.haibin.calendarview;

import java.util.HashMap;
import java.util.Map;

final class CalendarViewDelegate {
    int weekStart = java.util.Calendar.SUNDAY;
    int calendarHeight, dayTextSize;
    int curMonthTextColor = 0xFF333333, otherMonthTextColor = 0xFFCCCCCC, curDayTextColor = 0xFFF54A00;
    int selectedTextColor = 0xFFFFFFFF, selectedThemeColor = 0xFF3F51B5, schemeTextColor = 0xFF333333, schemeThemeColor = 0xFFE0E0E0;
    final Map<String, Calendar> mSelectedCalendars = new HashMap<>();
    final Map<String, Calendar> mSchemeDatesMap = new HashMap<>();
    CalendarView view;
}
