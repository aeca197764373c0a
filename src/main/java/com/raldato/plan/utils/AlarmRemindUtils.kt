/*
 * Asks the system clock app to create a repeating alarm for a plan by firing an
 * AlarmClock.ACTION_SET_ALARM intent. The repeat label is matched against the localized day labels
 * in CalenderRemindUtils and mapped to Calendar day numbers, where Sunday is 1 and Saturday is 7.
 */
package com.raldato.plan.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.AlarmClock

object AlarmRemindUtils {
    val ALARM_URI = Uri.parse("content://com.android.deskclock/alarm")

    fun addAlarmClock(
        context: Context,
        planName: String?,
        dayFrequency: String,
        hour: Int,
        minute: Int
    ): Long {
        try {
            val intent = Intent(AlarmClock.ACTION_SET_ALARM)
            // A label that matches none of the known strings adds no EXTRA_DAYS, so the alarm is
            // set without repeat days. For example, the weekend label gives the days [1, 7].
            if (CalenderRemindUtils.EVERYDAY == dayFrequency) {
                intent.putExtra(AlarmClock.EXTRA_DAYS, arrayListOf(1, 2, 3, 4, 5, 6, 7))
            } else if (CalenderRemindUtils.WEEKEND == dayFrequency) {
                intent.putExtra(AlarmClock.EXTRA_DAYS, arrayListOf(1, 7))
            } else if (CalenderRemindUtils.WEEKDAYS == dayFrequency) {
                intent.putExtra(AlarmClock.EXTRA_DAYS, arrayListOf(2, 3, 4, 5, 6))
            } else if (CalenderRemindUtils.MON == dayFrequency) {
                intent.putExtra(AlarmClock.EXTRA_DAYS, arrayListOf(2))
            } else if (CalenderRemindUtils.TUE == dayFrequency) {
                intent.putExtra(AlarmClock.EXTRA_DAYS, arrayListOf(3))
            } else if (CalenderRemindUtils.WED == dayFrequency) {
                intent.putExtra(AlarmClock.EXTRA_DAYS, arrayListOf(4))
            } else if (CalenderRemindUtils.THU == dayFrequency) {
                intent.putExtra(AlarmClock.EXTRA_DAYS, arrayListOf(5))
            } else if (CalenderRemindUtils.FRI == dayFrequency) {
                intent.putExtra(AlarmClock.EXTRA_DAYS, arrayListOf(6))
            } else if (CalenderRemindUtils.SAT == dayFrequency) {
                intent.putExtra(AlarmClock.EXTRA_DAYS, arrayListOf(7))
            } else if (CalenderRemindUtils.SUN == dayFrequency) {
                intent.putExtra(AlarmClock.EXTRA_DAYS, arrayListOf(1))
            }
            //添加闹钟
            intent.putExtra(AlarmClock.EXTRA_HOUR, hour)
            intent.putExtra(AlarmClock.EXTRA_MINUTES, minute)
            intent.putExtra(AlarmClock.EXTRA_MESSAGE, planName)

            //设置震动
            intent.putExtra(AlarmClock.EXTRA_VIBRATE, true)
            // EXTRA_SKIP_UI asks the clock app to create the alarm without showing its own screen.
            intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true)

            // Returns the current time as a success marker. The 0 below means startActivity or
            // building the intent threw, for example when no app handles ACTION_SET_ALARM.
            context.startActivity(intent)
            return System.currentTimeMillis()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0L
    }

}
