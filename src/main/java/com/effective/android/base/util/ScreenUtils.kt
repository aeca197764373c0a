package com.effective.android.base.util

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import com.effective.android.base.ContextProvider

object ScreenUtils {

    private var screenWidth = 0
    private var screenHeight = 0

    /**
     * Reads the real screen size (status and navigation bars included) of the activity's display.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun init(activity: Activity) {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getRealMetrics(metrics)
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
    }

    /**
     * The size read by init, or the application's display size before init has run.
     */
    @JvmStatic
    fun getScreenWidth(): Int =
        if (screenWidth > 0) screenWidth else ContextProvider.globalContext.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int =
        if (screenHeight > 0) screenHeight else ContextProvider.globalContext.resources.displayMetrics.heightPixels

    @JvmStatic
    fun getDisplayWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
