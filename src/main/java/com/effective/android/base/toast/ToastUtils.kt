/*
 * Shows BaseToast messages from any thread by posting their creation and display to a Handler on
 * the main looper. That Handler is made from the first context passed in and then reused.
 */
package com.effective.android.base.toast

import android.content.Context
import android.os.Handler
import android.widget.Toast

import androidx.annotation.StringRes

import kotlin.jvm.JvmStatic

object ToastUtils {

    var handler: Handler? = null

    @JvmStatic
    fun show(context: Context, text: String, duration: Int) {
        // Only failures in getting the handler or posting are caught here, since the toast itself
        // is built later on the main thread.
        try {
            getHandler(context)?.post {
                BaseToast.makeText(context, text, duration)
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun show(context: Context, text: String) {
        show(context, text, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun show(context: Context, @StringRes resId: Int) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT)
    }

    private fun getHandler(context: Context): Handler? {
        if (handler == null) {
            handler = Handler(context.mainLooper)
        }
        return handler
    }

}
