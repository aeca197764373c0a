/*
 * Wraps the default EventBus instance; register and unregister first check isRegistered, so
 * repeated calls do nothing.
 */
package com.effective.android.base.util

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException

object EventbusUtils {

    fun post(obj: Any?) {
        EventBus.getDefault().post(obj)
    }

    fun register(obj: Any?) {
        if (!EventBus.getDefault().isRegistered(obj)) {
            try {
                // An EventBusException, such as for a class with no subscriber methods, is printed
                // rather than thrown.
                EventBus.getDefault().register(obj)
            } catch (e: EventBusException) {
                e.printStackTrace()
            }
        }
    }


    fun unregister(obj: Any?) {
        if (EventBus.getDefault().isRegistered(obj)) {
            EventBus.getDefault().unregister(obj)
        }
    }
}
