/*
 * Each getter and putter opens the private "share_data" file for the given context and reads or
 * writes one key. Writes use commit, so they have reached disk when the Boolean comes back.
 */
package com.effective.android.base.util

import android.content.Context
import android.content.SharedPreferences

/**
 * One shared preferences file for the app's simple settings. A null context reads the default
 * and writes nothing.
 */
object SharePreferencesUtil {

    private const val FILE_NAME = "share_data"

    private fun sp(context: Context?): SharedPreferences? =
        context?.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(context: Context?, key: String, defValue: String?): String? =
        sp(context)?.getString(key, defValue) ?: defValue

    @JvmStatic
    fun putString(context: Context?, key: String, value: String?): Boolean =
        sp(context)?.edit()?.putString(key, value)?.commit() ?: false

    @JvmStatic
    fun getBoolean(context: Context?, key: String, defValue: Boolean): Boolean =
        sp(context)?.getBoolean(key, defValue) ?: defValue

    @JvmStatic
    fun putBoolean(context: Context?, key: String, value: Boolean): Boolean =
        sp(context)?.edit()?.putBoolean(key, value)?.commit() ?: false

    @JvmStatic
    fun getInt(context: Context?, key: String, defValue: Int): Int =
        sp(context)?.getInt(key, defValue) ?: defValue

    @JvmStatic
    fun putInt(context: Context?, key: String, value: Int): Boolean =
        sp(context)?.edit()?.putInt(key, value)?.commit() ?: false
}
