package com.effective.android.base.util

import android.app.PendingIntent
import android.os.Build

object PendingIntentUtils {

    /**
     * FLAG_UPDATE_CURRENT, mutable from Android 12 on: widget list templates get their extras
     * filled in per item.
     */
    @JvmStatic
    fun flagUpdateCurrent(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        else PendingIntent.FLAG_UPDATE_CURRENT
}
