/*
 * Collects date helpers built on Calendar and SimpleDateFormat in the device's default time zone,
 * plus one piece of shared state: the first day of the week. That value lives in weekStart.
 * getCalendarWeekStart fills it lazily from a stored preference, setWeekStart sets it directly,
 * and isSameWeek reads it on each call. Every helper builds fresh Calendar and SimpleDateFormat
 * instances instead of sharing formatters. The timestamp versions of isSameDay, isAfterDay and
 * isToday combine a raw 24-hour distance check with a calendar-day comparison.
 */
package com.effective.android.base.util

import com.effective.android.base.ContextProvider

import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.jvm.JvmStatic

object DateUtils {

    private val TAG = DateUtils::class.java.simpleName

    /**
     * Holds the cached first day of the week as a Calendar constant; -1, or any value of zero or
     * below, makes getCalendarWeekStart read the preference again.
     */
    private var weekStart: Int = -1

    const val MD_DOT_SDF = "M.d"
    const val YMD_DOT_SDF = "yyyy.M.d"
    const val MD_SLASH_SDF = "M/d"
    const val YMD_SLASH_SDF = "yyyy/M/d"

    const val SIMPLE_FORMAT = "yyyy-MM-dd"

    const val FORMAT = "yyyy-MM-dd HH:mm:ss"

    const val ONLY_TIME_FORMAT = "HH:mm"

    /**
     * Milliseconds per second, used as the divisor in getSecondsByMilliseconds.
     */
    private val TIME_MILLISECONDS = 1000
    private val TIME_NUMBERS = 60
    private val TIME_HOURSES = 24

    /**
     * get date of (today + days), format is {"yyyy-MM-dd"}
     */
    fun getFutureDate(days: Int): String {

        val calendar = Calendar.getInstance()
        // Adding to DAY_OF_YEAR rolls the month and year over as needed, and a negative days value
        // yields a past date.
        calendar.add(Calendar.DAY_OF_YEAR, days)
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
    }

    /**
     * to get today date ,format is {"yyyy-MM-dd"}
     */
    fun getToday(): String {

        val calendar = Calendar.getInstance()
        return SimpleDateFormat(SIMPLE_FORMAT, Locale.getDefault()).format(calendar.time)
    }

    /**
     * to get today begin ,  00:00:00 local time
     */
    @JvmStatic
    fun getTodayBegin(): Long {
        val date = Calendar.getInstance()
        // Clearing hour, minute, second and millisecond of the current moment gives local midnight
        // in the default time zone.
        date.set(Calendar.HOUR_OF_DAY, 0)
        date.set(Calendar.MINUTE, 0)
        date.set(Calendar.SECOND, 0)
        date.set(Calendar.MILLISECOND, 0)
        return date.timeInMillis
    }

    /**
     * judge two dates is same month.
     */
    fun isSameMonth(when1: Long, when2: Long): Boolean {

        val cal1 = Calendar.getInstance()
        val cal2 = Calendar.getInstance()

        cal1.time = Date(when1)
        cal2.time = Date(when2)
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
    }

    /**
     * judge two dates is same week.
     */
    fun isSameWeek(when1: Long, when2: Long): Boolean {

        val cal1 = Calendar.getInstance()
        val cal2 = Calendar.getInstance()

        cal1.time = Date(when1)
        cal2.time = Date(when2)

        // Both calendars take the configured week start so that WEEK_OF_YEAR counts weeks the way
        // the user chose rather than by the locale default.
        cal1.firstDayOfWeek = getCalendarWeekStart()
        cal2.firstDayOfWeek = getCalendarWeekStart()

        // Within one year, equal week numbers also need months at most one apart; across adjacent
        // years, only a January date and a December date with equal week numbers match, which
        // covers a week spanning the new year.
        return when {
            cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) -> cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR) && Math.abs(cal1.get(Calendar.MONTH) - cal2.get(Calendar.MONTH)) <= 1
            cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR) == 1 -> cal1.get(Calendar.MONTH) == Calendar.JANUARY && cal2.get(Calendar.MONTH) == Calendar.DECEMBER && cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)
            cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR) == -1 -> cal2.get(Calendar.MONTH) == Calendar.JANUARY && cal1.get(Calendar.MONTH) == Calendar.DECEMBER && cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)
            else -> false
        }
    }

    fun getWeekStart(): Int {
        return weekStart
    }

    fun setWeekStart(weekStart: Int) {
        DateUtils.weekStart = weekStart
    }

    /**
     * judge two dates is same day.
     */
    fun isSameDay(time1: Long, time2: Long): Boolean {
        // Needs both a gap under 24 hours and the same calendar year and day of year; the gap
        // check short-circuits the Calendar work for times far apart.
        return Math.abs(time1 - time2) < 1L * 24 * 60 * 60 * 1000 && isSameDay(Date(time1), Date(time2))
    }

    /**
     * judge two dates is same day.
     */
    fun isSameDay(date1: Date?, date2: Date?): Boolean {

        val cal1 = Calendar.getInstance()
        val cal2 = Calendar.getInstance()
        cal1.time = date1
        cal2.time = date2

        // Year and day of year are read in the default time zone, so the same pair of instants can
        // compare differently on devices in other zones.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
    }

    fun isToday(time: Long): Boolean {
        return isSameDay(time, System.currentTimeMillis())
    }

    /**
     * @return the parsed date, or null if it can't be parsed
     */
    @JvmStatic
    fun parseDate(date: String?, format: String): Date? {
        // A null input returns null without parsing; text that fails to parse is logged and also
        // yields null.
        if (date == null) return null
        val sdf = SimpleDateFormat(format)
        return try {
            sdf.parse(date)
        } catch (e: ParseException) {
            LogUtils.e(TAG, e.message!!)
            null
        }

    }

    /**
     * converts dateStr from inputFormatStr to outputFormatStr, returns dateStr unchanged if it can't be parsed
     */
    fun covertFormat(inputFormatStr: String, outputFormatStr: String, dateStr: String?): String? {
        val inputSdf = SimpleDateFormat(inputFormatStr)
        val outputSdf = SimpleDateFormat(outputFormatStr)
        return try {
            outputSdf.format(inputSdf.parse(dateStr))
        } catch (e: ParseException) {
            e.printStackTrace()
            dateStr
        }
    }


    /**
     * @param nowDate
     * @param startDate  ---->  like  20:33
     * @param endDate
     * @return
     */
    fun isDateInside(startDate: Date, endDate: Date, nowDate: Date): Boolean {
        // Both bounds are inclusive: a nowDate equal to startDate or to endDate counts as inside.
        return !startDate.after(nowDate) && !endDate.before(nowDate)
    }

    fun isLongOverDay(time: Long, day: Int): Boolean {
        // A time of zero or below is treated as unset and never counts as over; otherwise the
        // elapsed time must be strictly longer than day whole days, with 24L forcing Long
        // arithmetic.
        return time > 0 && System.currentTimeMillis() - time > day * 24L * 60 * 60 * 1000
    }

    fun getDurationFromSecond(sec: Int, format: String?): String? {
        var time: String? = null
        try {
            val date = Date(sec * 1000L)
            val sdf = SimpleDateFormat(format)
            // Formatting in GMT+0 turns the seconds into a clock reading from the epoch, so 3661
            // with "HH:mm:ss" gives 01:01:01; lengths of 24 hours or more wrap the hour field.
            val gmt = TimeZone.getTimeZone("GMT+0:00")
            sdf.timeZone = gmt
            time = sdf.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return time
    }

    /**
     * is time1 at least one day after time2, or on a different day
     */
    fun isAfterDay(time1: Long, time2: Long): Boolean {
        // True when time1 is at least 24 hours past time2, or when the two fall on different
        // calendar days in either order, so an earlier time1 on another day also returns true.
        return time1 - time2 >= 1L * 24 * 60 * 60 * 1000 || !isSameDay(Date(time1), Date(time2))
    }

    /**
     * judge two dates is same year.
     */
    fun isSameYear(time1: Long, time2: Long): Boolean {

        val cal1 = Calendar.getInstance()
        val cal2 = Calendar.getInstance()

        cal1.time = Date(time1)
        cal2.time = Date(time2)
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
    }

    /**
     * judge two dates is same year.
     */
    fun isSameYear(date1: Date, date2: Date): Boolean {

        val cal1 = Calendar.getInstance()
        val cal2 = Calendar.getInstance()
        cal1.time = date1
        cal2.time = date2

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
    }

    fun getSlashDateString(milliseconds: Long): String {
        val nowDate = Date(milliseconds)
        // The year is left out when the timestamp falls in the current year and shown otherwise.
        return if (isSameYear(nowDate, Date())) {
            SimpleDateFormat(MD_SLASH_SDF, Locale.getDefault()).format(nowDate)
        } else {
            SimpleDateFormat(YMD_SLASH_SDF, Locale.getDefault()).format(nowDate)
        }
    }

    fun getDotDateString(milliseconds: Long): String {
        val nowDate = Date(milliseconds)
        return if (isSameYear(nowDate, Date())) {
            SimpleDateFormat(MD_DOT_SDF, Locale.getDefault()).format(nowDate)
        } else {
            SimpleDateFormat(YMD_DOT_SDF, Locale.getDefault()).format(nowDate)
        }
    }

    /**
     * get the time from milliseconds in the given format
     */
    @JvmStatic
    fun getDateTimeString(milliseconds: Long, format: String?): String? {
        val nowDate = Date(milliseconds)
        return SimpleDateFormat(format, Locale.getDefault()).format(nowDate)
    }

    @JvmStatic
    fun formatDate(date: Date, format: String = FORMAT): String =
            SimpleDateFormat(format).format(date)

    /**
     * DateFormat.format treats a Number as epoch milliseconds, so unixTime is expected in
     * milliseconds, not seconds.
     */
    @JvmStatic
    fun formatUnixTime(unixTime: Long, format: String = FORMAT): String =
            SimpleDateFormat(format).format(unixTime)

    fun isLimitTime(startTime: String, endTime: String): Boolean {
        var isLimit = false
        try {
            val sdf = SimpleDateFormat(ONLY_TIME_FORMAT)
            val begin = sdf.parse(startTime)// 开始时间

            // The current time is cut to HH:mm and parsed again so that it sits on the same day
            // base as begin and end, making every comparison purely about clock time at minute
            // resolution.
            val currentStr = formatUnixTime(System.currentTimeMillis(), ONLY_TIME_FORMAT)// 获取当前时间
            val nowTime = sdf.parse(currentStr)

            val end = sdf.parse(endTime)// 结束时间
            // An end before begin means the window crosses midnight, so it is split into begin to
            // 23:59 and 00:00 to end; for 22:00 to 06:00, a now of 23:30 matches the first part
            // and 05:00 the second.
            if (end.before(begin)) {
                val endOfDay = "23:59"
                val endOfDayTime = sdf.parse(endOfDay)
                val startOfDay = "00:00"
                val startOfDayTime = sdf.parse(startOfDay)
                if (isDateInside(begin, endOfDayTime, nowTime)) { // 当前时间在 开始时间 和 23:59 之间算有效
                    return true
                }
                if (isDateInside(startOfDayTime, end, nowTime)) { // 当前时间在  00:00 和  结束时间 之间算有效
                    return true
                }
            }
            // Reached for ordinary windows, and for a midnight-crossing window when now is outside
            // both parts; there begin is after end, so this gives false.
            isLimit = isDateInside(begin, end, nowTime)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isLimit
    }

    /**
     * 获取设置的日历 一周的第一天
     */
    fun getCalendarWeekStart(): Int {

        // A positive cached value, from an earlier call or from setWeekStart, skips the preference
        // read.
        if (weekStart > 0) {
            return weekStart
        }

        val calendarWeekStartDays = SharePreferencesUtil.getString(ContextProvider.globalContext, "calendar_week_start_day", "周一")

        // Unrecognized or missing values fall back to Monday, the same as the default passed to
        // getString, and the result is cached in weekStart.
        when (calendarWeekStartDays) {
            "周日" -> weekStart = Calendar.SUNDAY
            "周六" -> weekStart = Calendar.SATURDAY
            "周一" -> weekStart = Calendar.MONDAY
            else -> weekStart = Calendar.MONDAY
        }

        return weekStart
    }

    /**
     * 获取时间戳的秒数
     */
    fun getSecondsByMilliseconds(milliseconds: Long): Long {
        val second = milliseconds / TIME_MILLISECONDS.toDouble()
        // 对double 四舍五入
        val d = second.toDouble()
        val bd = BigDecimal.valueOf(d)
        // Rounds half up to whole seconds: 1500 ms gives 2, 1499 ms gives 1.
        val f1 = bd.setScale(0, BigDecimal.ROUND_HALF_UP)
                .toInt()
        return f1.toLong()
    }

    /**
     * @param date timestamp in milliseconds
     * return  whole days between now and date, at least 1
     * */
    fun getDiffDay(date: Long): Int {
        val diffTime = Math.abs(System.currentTimeMillis() - date)
        // Integer division drops partial days in either direction, and anything under one day is
        // reported as 1: 36 hours ago gives 1, 50 hours ahead gives 2.
        val day = diffTime / (1000 * 60 * 60 * 24)
        return if (day < 1) 1 else day.toInt()
    }

    /**
     * @param date1-"yyyy-MM-dd"
     * @param date2-"yyyy-MM-dd"
     * return day count including both ends, 0 if a date can't be parsed
     * */
    fun getDaysBetween(date1: String?, date2: String?): Int {
        var days = 0
        try {
            val sdf = SimpleDateFormat(SIMPLE_FORMAT, Locale.getDefault())
            // Parsing both dates in UTC keeps every day exactly 24 hours long, so daylight-saving
            // shifts cannot make the division fall short.
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val startTime = sdf.parse(date1).time
            val endTime = sdf.parse(date2).time
            days = ((endTime - startTime) / (1000 * 60 * 60 * 24)).toInt()
            // Adding 1 counts both ends: equal dates give 1 and dates three days apart give 4,
            // while a date2 earlier than date1 gives zero or less.
            days += 1
        } catch (e: Exception) {
        }

        return days
    }
}
