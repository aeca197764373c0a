package com.effective.android.base.util

import com.effective.android.base.ContextProvider

/**
 * Receiver-less and property forms of ExtUtils' Int.dp()/Float.dp()/Float.convertToSting(), kept in
 * their own file so the JVM names don't clash.
 */
fun dp(value: Int): Int = DisplayUtils.dip2px(ContextProvider.globalContext, value)

fun dp(value: Float): Int = DisplayUtils.dip2px(ContextProvider.globalContext, value)

val Int.dp: Int
    get() = dp(this)

fun convertToSting(value: Float): String = value.convertToSting()
