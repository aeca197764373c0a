/*
 * Closes the soft keyboard of the window the given view is attached to; the extension offers the
 * same call on any view.
 */
package com.effective.android.base.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    @JvmStatic
    fun hideSoftInput(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun View.hideKeyboard() = KeyboardUtils.hideSoftInput(this)
