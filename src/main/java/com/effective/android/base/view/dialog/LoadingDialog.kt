/*
 * Shows a loading layout in a small centered dialog that the user cannot dismiss; showMessage
 * shows the message view with the given text, or hides it when the text is empty.
 */
package com.effective.android.base.view.dialog

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.effective.android.base.R
import com.effective.android.base.util.dp

class LoadingDialog(context: Context) : AppCompatDialog(context) {

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_loading, null, false))
        window?.setGravity(Gravity.CENTER)
        window?.attributes?.width = dp(100)
        window?.attributes?.height = dp(100)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Neither an outside touch nor the back key closes it, so it stays until dismiss is
        // called, as LoadingMaker.hideLoading does.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    fun showMessage(message: String) {
        findViewById<TextView>(R.id.tv_message)!!.visibility =
            if (!TextUtils.isEmpty(message)) VISIBLE else GONE
        findViewById<TextView>(R.id.tv_message)!!.text = message

    }

}
