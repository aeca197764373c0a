package com.effective.android.base.util

import android.app.ActivityManager
import android.content.Context

object ServiceUtils {

    /**
     * Whether a service of this app with the given class is running now.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, clazz: Class<*>): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        return am.getRunningServices(Int.MAX_VALUE)?.any { it.service.className == clazz.name } ?: false
    }
}
