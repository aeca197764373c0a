/*
 * Thin wrappers over android.util.Log that pass the text "null" in place of a null message, so
 * callers may hand in nullable strings.
 */
package com.effective.android.base.util

import android.util.Log

object LogUtils {

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg ?: "null")
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        Log.i(tag, msg ?: "null")
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg ?: "null")
    }

    @JvmStatic
    fun e(tag: String?, msg: String?, t: Throwable?) {
        Log.e(tag, msg ?: "null", t)
    }
}
