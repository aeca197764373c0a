/*
 * Connects reminder entries to either the system alarm clock or the calendar provider, and keeps
 * the stored reminder row in step with what was created or removed. Each add or close method asks
 * PermissionManager for the needed permission and does its work in the ResultCall callbacks. Each
 * repository write is wrapped in an RxCreator flowable with RxSchedulers.flowableIoToMain()
 * composed in. The resulting Disposable goes into the caller's CompositeDisposable, so the
 * caller's disposal cancels pending writes. closeRemindToCalendar is the exception to the
 * permission-first order: it writes to the store before asking for permission. The two conversion
 * functions translate between day-frequency strings and a seven-bit weekday mask.
 */
package com.raldato.plan.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.provider.AlarmClock

import com.raldato.plan.R
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.RemindTime
import com.ds.permission.PermissionConfig
import com.ds.permission.PermissionManager
import com.ds.permission.ResultCall
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.LogUtils

import io.reactivex.disposables.CompositeDisposable

/**
 * Holds no state of its own; every call gets its context and disposable container from the caller.
 */
object RemindUtils {

    /**
     * With isAdd true the RemindTime is treated as new: the alarm is created, its returned id is
     * stored in eventId, open is set and the whole object is inserted. With isAdd false an
     * existing row is assumed: a new alarm is created, and only that row's event id and open flag
     * are updated by key.
     */
    fun addRemindToAlarm(
        context: Context,
        remindTime: RemindTime,
        isAdd: Boolean,
        compositeDisposable: CompositeDisposable
    ) {
        // If inject returns null, the safe call skips the request entirely, so neither callback
        // runs and nothing is shown or stored.
        PermissionManager.get().inject(context)?.request(object : ResultCall {
            override fun granted() {
                // The toast comes before the null checks below, so it still appears when a missing
                // hour, minute or frequency means no alarm is created.
                ToastUtils.show(
                    context,
                    ContextProvider.getGlobalApplication().getString(R.string.remindutils_the_alarm_clock_reminder_has_been_turned_on_for_you__you_can_check_it_in_system_alarm_clock_)
                )
                // A null hourTime or minuteTime yields null here, and that null makes the guard
                // below skip all work.
                val hour = remindTime.hourTime?.toInt()
                val minute = remindTime.minuteTime?.toInt()
                val dayFrequency = remindTime.dayFrequency
                // All three values must be present. Otherwise granted() ends after the toast, with
                // no alarm, no write and no error reported.
                if (dayFrequency != null&&hour!=null&&minute!=null) {
                    if (isAdd) {
                        // The returned id is written onto the same object that the insert below
                        // captures, so the stored row carries it.
                        remindTime.eventId = AlarmRemindUtils.addAlarmClock(
                            context,
                            remindTime.planName,
                            dayFrequency,
                            hour,
                            minute
                        )
                        // Set before the insert so that the persisted row is already marked open.
                        remindTime.open = true
                        // The insert runs inside the flowable and is started by subscribe. Both
                        // outcomes are only logged, so the caller learns nothing about success or
                        // failure.
                        val disposable = RxCreator.createFlowable {
                            Repository.get().insertRemindTime(remindTime)
                        }.compose(RxSchedulers.flowableIoToMain())
                            .subscribe(
                                {
                                    LogUtils.d(
                                        "RemindTimeActivityVm",
                                        "addRemind: success:$it"
                                    )
                                },
                                {
                                    // On failure the alarm created above is left in place; nothing
                                    // here removes it.
                                    it.printStackTrace()
                                    LogUtils.d("RemindTimeActivityVm", "addRemind: error")
                                }
                            )
                        // Adding to the caller's container ties this subscription to the caller's
                        // disposal. Disposing it early cancels the store write but not the alarm
                        // already set.
                        compositeDisposable.add(disposable)
                    } else {
                        // In this branch remindTime itself is not changed; the new id reaches
                        // storage only through updateOpenStatus.
                        val eventId = AlarmRemindUtils.addAlarmClock(
                            context,
                            remindTime.planName,
                            dayFrequency,
                            hour,
                            minute
                        )

                        // The row is found by remindTime.key, and its event id and open flag
                        // (true) are replaced in one call.
                        val disposable = RxCreator.createFlowable {
                            Repository.get()
                                .updateOpenStatus(remindTime.key, eventId, true)
                        }.compose(RxSchedulers.flowableIoToMain())
                            .subscribe(
                                {
                                    LogUtils.d(
                                        "RemindTimeActivityVm",
                                        "updateRemindTimeOpenStatus: success:$it"
                                    )
                                },
                                {
                                    it.printStackTrace()
                                    LogUtils.d("RemindTimeActivityVm", "updateRemindTimeOpenStatus: error")
                                }
                            )
                        compositeDisposable.add(disposable)
                    }
                }
            }

            // The never flag is ignored: a permanent denial and a one-time denial give the same
            // toast.
            override fun denied(never: Boolean) {
                ToastUtils.show(
                    context,
                    ContextProvider.getGlobalApplication().getString(R.string.remindutils_failed_to_obtain_alarm_permission)
                )
            }

        }, PermissionConfig.Builder().addPermission(Manifest.permission.SET_ALARM).setExplanation(
            context.getString(
                R.string.base_permission_alarm_introduct
            )
        ).build())
    }

    /**
     * Follows the same add/update split as addRemindToAlarm. The differences are that it creates a
     * calendar entry through addCalendarContract, which also receives planId, and that it needs
     * both READ_CALENDAR and WRITE_CALENDAR.
     */
    fun addRemindToCalendar(
        context: Context,
        remindTime: RemindTime,
        isAdd: Boolean,
        compositeDisposable: CompositeDisposable
    ) {
        PermissionManager.get().inject(context)?.request(object : ResultCall {
            override fun granted() {
                // Shown before validation, as in the alarm variant, so it can appear even when
                // nothing is added.
                ToastUtils.show(
                    context,
                    ContextProvider.getGlobalApplication().getString(R.string.remindutils_reminder_has_been_opened_for_you_)
                )
                val hour = remindTime.hourTime?.toInt()
                val minute = remindTime.minuteTime?.toInt()
                val dayFrequency = remindTime.dayFrequency
                // If any of the three is null, no calendar entry is made and no write happens.
                if (dayFrequency != null&&hour!=null&&minute!=null) {
                    if (isAdd) {
                        // The id returned for the calendar entry goes into eventId.
                        // closeRemindToCalendar later passes this id to deleteEventById.
                        remindTime.eventId = CalenderRemindUtils.addCalendarContract(
                            context,
                            remindTime.planName,
                            remindTime.planId,
                            dayFrequency,
                            hour,
                            minute
                        )
                        // Marked open before the insert so the stored row records the reminder as
                        // active.
                        remindTime.open = true
                        val disposable = RxCreator.createFlowable {
                            Repository.get().insertRemindTime(remindTime)
                        }.compose(RxSchedulers.flowableIoToMain())
                            .subscribe(
                                {
                                    LogUtils.d(
                                        "RemindTimeActivityVm",
                                        "addRemind: success:$it"
                                    )
                                },
                                {
                                    it.printStackTrace()
                                    LogUtils.d("RemindTimeActivityVm", "addRemind: error")
                                }
                            )
                        compositeDisposable.add(disposable)
                    } else {
                        // The id stays local and is persisted only through the update below; the
                        // in-memory eventId keeps its old value.
                        val eventId = CalenderRemindUtils.addCalendarContract(
                            context,
                            remindTime.planName,
                            remindTime.planId,
                            dayFrequency,
                            hour,
                            minute
                        )
                        // The same key-based update as the alarm path, storing the calendar
                        // entry's id with open set to true.
                        val disposable = RxCreator.createFlowable {
                            Repository.get()
                                .updateOpenStatus(remindTime.key, eventId, true)
                        }.compose(RxSchedulers.flowableIoToMain())
                            .subscribe(
                                {
                                    LogUtils.d(
                                        "RemindTimeActivityVm",
                                        "updateRemindTimeOpenStatus: success:$it"
                                    )
                                },
                                {
                                    it.printStackTrace()
                                    LogUtils.d(
                                        "RemindTimeActivityVm",
                                        "updateRemindTimeOpenStatus: error"
                                    )
                                }
                            )
                        compositeDisposable.add(disposable)
                    }
                }
            }

            // Denial only toasts; nothing is created or written.
            override fun denied(never: Boolean) {
                ToastUtils.show(
                    context,
                    ContextProvider.getGlobalApplication().getString(R.string.remindutils_failed_to_obtain_calendar_permission)
                )
            }
        }, PermissionConfig.Builder()
            .addPermission(arrayOf(
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
            )).setExplanation(
                context.getString(
                    R.string.base_permission_calendar_introduct
                )
            ).build())
    }

    /**
     * The alarm is not removed directly. The user is sent to the clock app's dismiss screen, and
     * the store is changed right after startActivity returns, whatever the user then does there.
     */
    fun closeRemindToAlarm(
        context: Context,
        remindTime: RemindTime,
        isDelete: Boolean,
        compositeDisposable: CompositeDisposable
    ) {
        PermissionManager.get().inject(context)?.request(object : ResultCall {
            override fun granted() {
                // Tells the user to finish turning the alarm off in the system clock app, since
                // this code only opens that screen.
                ToastUtils.show(
                    context,
                    ContextProvider.getGlobalApplication().getString(R.string.please_turn_off_this_alarm_reminder_in_system_alarm_clock_)
                )

                // ALARM_SEARCH_MODE_LABEL makes the clock app pick the alarm whose label equals
                // EXTRA_MESSAGE, here the plan name.
                context.startActivity(Intent(AlarmClock.ACTION_DISMISS_ALARM).apply {
                    putExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE, AlarmClock.ALARM_SEARCH_MODE_LABEL)
                    putExtra(AlarmClock.EXTRA_MESSAGE, remindTime.planName)
                })

                // isDelete true removes the row. false keeps the row but marks it closed.
                if (isDelete) {
                    val disposable = RxCreator.createFlowable {
                        Repository.get().deleteRemindTime(remindTime)
                    }.compose(RxSchedulers.flowableIoToMain())
                        .subscribe(
                            {
                                LogUtils.d(
                                    "RemindTimeActivityVm",
                                    "removeRemindTime: success:$it"
                                )
                            },
                            {
                                it.printStackTrace()
                                LogUtils.d("RemindTimeActivityVm", "removeRemindTime: error")
                            }
                        )
                    compositeDisposable.add(disposable)

                } else {
                    // The key-based update stores event id 0 together with open = false, so a
                    // closed row keeps no link to an alarm.
                    val disposable = RxCreator.createFlowable {
                        Repository.get()
                            .updateOpenStatus(remindTime.key, 0, false)
                    }.compose(RxSchedulers.flowableIoToMain())
                        .subscribe(
                            {
                                LogUtils.d(
                                    "RemindTimeActivityVm",
                                    "updateRemindTimeOpenStatus: success:$it"
                                )
                            },
                            {
                                it.printStackTrace()
                                LogUtils.d(
                                    "RemindTimeActivityVm",
                                    "updateRemindTimeOpenStatus: error"
                                )
                            }
                        )
                    compositeDisposable.add(disposable)
                }
            }

            // When permission is denied, neither the dismiss screen nor any store change happens.
            override fun denied(never: Boolean) {
                ToastUtils.show(
                    context,
                    ContextProvider.getGlobalApplication().getString(R.string.remindutils_failed_to_obtain_alarm_permission)
                )
            }

        }, PermissionConfig.Builder().addPermission(Manifest.permission.SET_ALARM).setExplanation(
            context.getString(
                R.string.base_permission_alarm_introduct
            )
        ).build())
    }


    /**
     * Unlike the other three methods, this one changes the store first and without any permission
     * check. Only the deletion of the calendar event waits for the grant, so a denial leaves the
     * row deleted or closed while the event remains.
     */
    fun closeRemindToCalendar(
        context: Context,
        remindTime: RemindTime,
        isDelete: Boolean,
        compositeDisposable: CompositeDisposable
    ) {
        // isDelete true removes the row. false keeps it with event id 0 and open = false.
        if (isDelete) {
            compositeDisposable.add(RxCreator.createFlowable {
                Repository.get().deleteRemindTime(remindTime)
            }.compose(RxSchedulers.flowableIoToMain())
                .subscribe(
                    {
                        LogUtils.d(
                            "RemindTimeActivityVm",
                            "removeRemindTime: success:$it"
                        )
                    },
                    {
                        it.printStackTrace()
                        LogUtils.d("RemindTimeActivityVm", "removeRemindTime: error")
                    }
                )
            )
        } else {
            // The stored event id is reset to 0 here, but the in-memory remindTime still holds the
            // old id that granted() reads below.
            compositeDisposable.add(RxCreator.createFlowable {
                Repository.get()
                    .updateOpenStatus(remindTime.key, 0, false)
            }.compose(RxSchedulers.flowableIoToMain())
                .subscribe(
                    {
                        LogUtils.d(
                            "RemindTimeActivityVm",
                            "updateRemindTimeOpenStatus: success:$it"
                        )
                    },
                    {
                        it.printStackTrace()
                        LogUtils.d(
                            "RemindTimeActivityVm",
                            "updateRemindTimeOpenStatus: error"
                        )
                    }
                )
            )
        }
        // Runs right after the write is subscribed, without waiting for it to finish. A null from
        // inject skips event deletion, but the store change above still applies.
        PermissionManager.get().inject(context)
            ?.request(object : ResultCall {
                override fun granted() {
                    // The toast is shown before deleteEventById, so it appears whatever that
                    // call's outcome.
                    ToastUtils.show(
                        context,
                        ContextProvider.getGlobalApplication().getString(R.string.remindutils_the_reminder_has_been_turned_off_for_you_)
                    )
                    // Uses the eventId from the passed object, not from storage, so deletion still
                    // targets the event even after the row was deleted or reset above.
                    CalenderRemindUtils.deleteEventById(context, remindTime.eventId)
                }

                override fun denied(never: Boolean) {
                    ToastUtils.show(
                        context,
                        ContextProvider.getGlobalApplication().getString(R.string.remindutils_failed_to_obtain_calendar_permission)
                    )

                }
            }, PermissionConfig.Builder()
                .addPermission(
                    arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                ).setExplanation(
                    context.getString(
                        R.string.base_permission_calendar_introduct
                    )
                ).build())
    }


    /**
     * Reverses dayFrequencyConvertToInt, but only for ten exact mask values. Any other combination
     * falls to EVERYDAY, for example 3 (Mon + Tue) or 0.
     */
    fun convertIntDayFrequency(dayFrequencyInt: Int): String {
        return when (dayFrequencyInt) {
            1 -> CalenderRemindUtils.MON
            2 -> CalenderRemindUtils.TUE
            4 -> CalenderRemindUtils.WED
            8 -> CalenderRemindUtils.THU
            16 -> CalenderRemindUtils.FRI
            32 -> CalenderRemindUtils.SAT
            64 -> CalenderRemindUtils.SUN
            // 31 = 1 + 2 + 4 + 8 + 16, which is Monday through Friday.
            31 -> CalenderRemindUtils.WEEKDAYS
            // 96 = 32 + 64, which is Saturday plus Sunday.
            96 -> CalenderRemindUtils.WEEKEND
            127 -> CalenderRemindUtils.EVERYDAY
            else -> CalenderRemindUtils.EVERYDAY
        }
    }

    // Weekday bit mask, Monday is the lowest bit
    fun dayFrequencyConvertToInt(dayFrequency: String?): Int {
        // A null or unrecognised string gives 0b1111111 (127), the same as EVERYDAY. Each of the
        // ten recognised strings round-trips through convertIntDayFrequency unchanged, for example
        // WEEKEND -> 96 -> WEEKEND.
        return when (dayFrequency) {
            CalenderRemindUtils.EVERYDAY -> 0b1111111
            // The low five bits, 31, cover Monday to Friday.
            CalenderRemindUtils.WEEKDAYS -> 0b0011111
            // The top two bits, 96, cover Saturday and Sunday.
            CalenderRemindUtils.WEEKEND -> 0b1100000
            CalenderRemindUtils.MON -> 0b0000001
            CalenderRemindUtils.TUE -> 0b0000010
            CalenderRemindUtils.WED -> 0b0000100
            CalenderRemindUtils.THU -> 0b0001000
            CalenderRemindUtils.FRI -> 0b0010000
            CalenderRemindUtils.SAT -> 0b0100000
            CalenderRemindUtils.SUN -> 0b1000000
            else -> 0b1111111
        }
    }
}
