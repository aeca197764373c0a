/*
 * Inserts, retitles and deletes plan reminders in the system calendar provider.
 * addCalendarContract builds the event values and asks getCalenderId for the app's own calendar.
 * queryCalender finds that calendar by account name and type, and createCalender makes it with a
 * sync-adapter insert when it is missing. insertEvent then writes the event plus an alert reminder
 * at the start time. The day labels are localized strings read once from the application when the
 * object is first used, and AlarmRemindUtils compares against the same labels. Most helpers catch
 * exceptions, print them and return -1 or 0, but deleteEventById does not catch.
 */
package com.raldato.plan.utils

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import com.raldato.plan.R
import com.raldato.plan.data.Repository
import com.effective.android.base.ContextProvider
import java.util.Calendar
import java.util.TimeZone

/**
 * 系统日历插入，修改，删除
 */

object CalenderRemindUtils {
    /**
     * These labels are resolved in the locale active at first use, so a frequency string in
     * another language matches none of them and gets no repeat rule.
     */
    val MON: String = ContextProvider.globalApplication.getString(R.string.calenderremindutils_monday)
    val TUE: String = ContextProvider.globalApplication.getString(R.string.calenderremindutils_tuesday)
    val WED: String = ContextProvider.globalApplication.getString(R.string.calenderremindutils_wednesday)
    val THU: String = ContextProvider.globalApplication.getString(R.string.calenderremindutils_thursday)
    val FRI: String = ContextProvider.globalApplication.getString(R.string.calenderremindutils_friday)
    val SAT: String = ContextProvider.globalApplication.getString(R.string.calenderremindutils_saturday)
    val SUN: String = ContextProvider.globalApplication.getString(R.string.calenderremindutils_sunday)
    val WEEKDAYS: String = ContextProvider.globalApplication.getString(R.string.calenderremindutils_weekdays)
    val WEEKEND: String = ContextProvider.globalApplication.getString(R.string.calenderremindutils_weekend)
    val EVERYDAY: String = ContextProvider.globalApplication.getString(R.string.calenderremindutils_every_day)
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, which still fits in an Int.
     */
    const val DAY_IN_MS = 1000 * 60 * 60 * 24

    //日历账户类型
    private const val CALENDARS_ACCOUNT_TYPE = "APP-CALENDAR"
    val CALENDER_URI = CalendarContract.Calendars.CONTENT_URI
    private val CALENDER_EVENT_URI = CalendarContract.Events.CONTENT_URI
    private val CALENDER_REMINDER_URI = CalendarContract.Reminders.CONTENT_URI
    /**
     * Only _ID is read from this projection, in queryCalender.
     */
    private val CALENDAR_PROJECTION = arrayOf(
        CalendarContract.Calendars._ID,
        CalendarContract.Calendars.NAME,
        CalendarContract.Calendars.ACCOUNT_NAME
    )

    /**
     * Both the calendar name and the account name come from app_name. If that string changes,
     * queryCalender stops finding the old calendar and getCalenderId creates a new one.
     */
    private val CALENDARS_NAME: String = ContextProvider.globalApplication.getString(R.string.app_name)

    private val CALENDARS_ACCOUNT_NAME: String = ContextProvider.globalApplication.getString(R.string.app_name)

    private val CALENDARS_DISPLAY_NAME: String =
        ContextProvider.globalApplication.getString(R.string.default_small_plan_reminder)

    /**
     * 创建一个日历账户，不设置不行
     *
     * @return 创建好的日历id
     */
    private fun createCalender(context: Context): Long {
        try {
            //首先创建一个日历，不然看不见插入的数据
            val value = ContentValues()
            // The account name and type set here are the same pair queryCalender filters on later.
            value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME)
            value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
            value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
            value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME)
            value.put(CalendarContract.Calendars.VISIBLE, 1)
            value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE)
            value.put(
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER
            )
            value.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
            value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME)
            value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)

            var calendarUri = CALENDER_URI
            // The provider accepts calendar creation only from sync adapters, so the URI carries
            // CALLER_IS_SYNCADAPTER plus the account name and type.
            calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(
                    CalendarContract.Calendars.ACCOUNT_NAME,
                    CALENDARS_ACCOUNT_NAME
                )
                .appendQueryParameter(
                    CalendarContract.Calendars.ACCOUNT_TYPE,
                    CALENDARS_ACCOUNT_TYPE
                )
                .build()

            val calendar = context.contentResolver.insert(calendarUri, value)

            // A null result and an exception both give -1, the same value queryCalender uses for
            // "not found".
            return if (calendar == null) {
                -1
            } else ContentUris.parseId(calendar)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    private fun getCalenderId(context: Context): Long {

        // If creation also fails, the -1 from createCalender is returned unchanged.
        val calenderId = queryCalender(context)
        if (calenderId == -1L) {
            //不存在就创建
            return createCalender(context)
        }
        return calenderId
    }

    private fun insertEvent(context: Context, event: ContentValues): Long {
        try {
            // A failed event insert returns 0 before any reminder is written.
            val newEvent = context.contentResolver.insert(CALENDER_EVENT_URI, event) ?: return 0
            // 事件提醒的设定
            //添加默认提醒时间
            val values = ContentValues()
            val eventId = ContentUris.parseId(newEvent)
            values.put(CalendarContract.Reminders.EVENT_ID, eventId)
            // A reminder offset of 0 minutes makes the alert fire at the event start itself.
            values.put(CalendarContract.Reminders.MINUTES, 0)
            values.put(
                CalendarContract.Reminders.METHOD,
                CalendarContract.Reminders.METHOD_ALERT
            )
            val uri = context.contentResolver.insert(CALENDER_REMINDER_URI, values)
            // The event id is returned only when both the event row and its reminder row were
            // inserted; otherwise the result is 0.
            return if (uri == null || ContentUris.parseId(uri) == 0L) {
                0
            } else eventId
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Suppresses the lint warning that getColumnIndex may return -1.
     */
    @SuppressLint("Range")
    private fun queryCalender(context: Context): Long {
        var calenderId: Long = -1
        var query: Cursor? = null
        try {
            query = context.contentResolver.query(
                CALENDER_URI,
                CALENDAR_PROJECTION,
                "((" + CalendarContract.Calendars.ACCOUNT_NAME + " = ?) AND (" +
                        CalendarContract.Calendars.ACCOUNT_TYPE + " = ?))",
                arrayOf(CALENDARS_ACCOUNT_NAME, CALENDARS_ACCOUNT_TYPE),
                null
            )
            // When several calendars match the account, only the first row is used.
            if (query != null && query.count > 0) {
                query.moveToFirst()
                calenderId = query
                    .getInt(query.getColumnIndex(CalendarContract.Calendars._ID)).toLong()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The cursor is closed on both the success path and the error path.
            query?.close()
        }
        return calenderId
    }

    //使用内容解析器插入数据
    fun addCalendarContract(
        context: Context,
        planName: String?,
        planId: String?,
        dayFrequency: String,
        hour: Int,
        minute: Int
    ): Long {
        //生成开始时间和结束时间
        val c: Calendar = Calendar.getInstance()
        // Start is today at hour:minute:00 in the default time zone, with milliseconds left at
        // their current value. For example, hour 8 and minute 30 give today 08:30:00 even when
        // that time has already passed.
        c.set(Calendar.HOUR_OF_DAY, hour)
        c.set(Calendar.MINUTE, minute)
        c.set(Calendar.SECOND, 0)
        val startTime = c.timeInMillis
        val calenderId: Long = getCalenderId(context)
        val value = ContentValues()
        value.put(CalendarContract.Events.TITLE, planName)
        // The description joins the repository host, a planDetail path with planId, and a
        // localized sentence, with no separator between them.
        value.put(
            CalendarContract.Events.DESCRIPTION,
            (Repository.get().getUrlHost()
                .toString() + "app.jsp?action=planDetail&planId=" + planId
                    + context.getString(R.string.remind_calendar_click_destription_to_app))
        )
        value.put(CalendarContract.Events.CALENDAR_ID, calenderId)
        value.put(CalendarContract.Events.DTSTART, startTime)

        //选择提醒周期
        if (EVERYDAY == dayFrequency) {
            value.put(CalendarContract.Events.RRULE, "FREQ=DAILY;INTERVAL=1")
        } else if (WEEKEND == dayFrequency) {
            value.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;BYDAY=SA,SU;")
        } else if (WEEKDAYS == dayFrequency) {
            value.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR;")
        } else if (MON == dayFrequency) {
            value.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;BYDAY=MO;")
        } else if (TUE == dayFrequency) {
            value.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;BYDAY=TU;")
        } else if (WED == dayFrequency) {
            value.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;BYDAY=WE;")
        } else if (THU == dayFrequency) {
            value.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;BYDAY=TH;")
        } else if (FRI == dayFrequency) {
            value.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;BYDAY=FR;")
        } else if (SAT == dayFrequency) {
            value.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;BYDAY=SA;")
        } else if (SUN == dayFrequency) {
            value.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;BYDAY=SU;")
        }

        // Each occurrence lasts one minute: DTEND is start + 60 × 1000 = 60,000 ms.
        value.put(CalendarContract.Events.DTEND, startTime + 60 * 1000)
        // HAS_ALARM matches the reminder row that insertEvent adds for this event.
        value.put(CalendarContract.Events.HAS_ALARM, 1)
        value.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        // CUSTOM_APP_PACKAGE lets calendar apps link the event back to this app's package.
        value.put(
            CalendarContract.Events.CUSTOM_APP_PACKAGE,
            context.applicationContext.packageName
        )
        // Returns the new event id, or 0 if the event or its reminder was not stored.
        return insertEvent(context, value)
    }

    /**
     * 根据ID删除日历事件
     */
    fun deleteEventById(context: Context, eventID: Long) {
        // Nothing here catches exceptions, so provider errors such as a missing calendar
        // permission reach the caller. The count of deleted rows is discarded.
        val deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID)
        context.contentResolver.delete(deleteUri, null, null)
    }

    /**
     * 根据ID修改日历事件标题
     */
    fun updateEventTitleById(
        eventID: Long,
        title: String
    ) {
        try {
            val updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID)
            val value = ContentValues()
            value.put(CalendarContract.Events.TITLE, title)
            // Uses the global application context, so callers need no Context. Any exception is
            // printed and swallowed.
            ContextProvider.globalApplication.contentResolver.update(updateUri, value, null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
