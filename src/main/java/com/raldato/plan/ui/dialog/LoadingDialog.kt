/*
 * A fixed-size, centered loading dialog that the user cannot close, with an optional message line
 * that showMessage fills or hides.
 */
package com.raldato.plan.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.raldato.plan.R
import com.effective.android.base.util.dp
import kotlinx.android.synthetic.main.dialog_loading.*

class LoadingDialog(context: Context) : AppCompatDialog(context) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null, false)
        setContentView(view)
        window?.setGravity(Gravity.CENTER)
        window?.attributes?.width = dp(100)
        window?.attributes?.height = dp(100)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Touching outside and pressing back both leave it open, so only code can dismiss it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    fun showMessage(message: String) {
        // An empty message hides the text view, so no blank line takes up space.
        tv_message.visibility = if (TextUtils.isEmpty(message)) View.GONE else View.VISIBLE
        tv_message.text = message
    }

}
