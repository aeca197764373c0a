/*
 * Wraps the default EventBus so callers can register and unregister repeatedly. Each call checks
 * the registration state first, and a failed register is printed rather than thrown.
 */
package com.raldato.plan.utils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException

object EventbusUtils {

    fun post(obj: Any?) {
        EventBus.getDefault().post(obj)
    }

    fun register(obj: Any?) {
        if (!EventBus.getDefault().isRegistered(obj)) {
            try {
                // EventBus throws EventBusException when the object has no @Subscribe methods. It
                // is caught here so the caller does not crash.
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
