/*
 * Converts dp and sp to pixels with the display's density factors, rounding by adding 0.5 before
 * truncation: 10 dp at density 2.75 gives 27.5 + 0.5, so 28.
 */
package com.effective.android.base.util

import android.content.Context

object DisplayUtils {

    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dip2px(context: Context, dpValue: Int): Int = dip2px(context, dpValue.toFloat())

    @JvmStatic
    fun sp2px(context: Context, spValue: Float): Int =
        (spValue * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
}
