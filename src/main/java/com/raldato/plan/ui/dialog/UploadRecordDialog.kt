/*
 * A fixed-size, centered dialog that Back and outside touches cannot close, so it closes only
 * through its cancel view or a dismiss call. The companion flag UPLOAD_RECORD tracks whether an
 * instance is on screen. It is shared by all instances and holds whatever the last show or dismiss
 * set it to.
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
import kotlinx.android.synthetic.main.dialog_upload_record.*

class UploadRecordDialog(context: Context) : AppCompatDialog(context) {

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_upload_record, null, false)
        setContentView(rootView)
        window?.setGravity(Gravity.CENTER)
        window?.attributes?.width = 305.dp()
        window?.attributes?.height = 200.dp()
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        tv_cancel.setOnClickListener {
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        UPLOAD_RECORD = false
    }

    override fun show() {
        super.show()
        UPLOAD_RECORD = true
    }

    fun showMessage(message: String) {
        // INVISIBLE rather than GONE keeps the message's space in the layout, so an empty message
        // does not move the other views.
        tv_message.visibility = if (!TextUtils.isEmpty(message)) View.VISIBLE else View.INVISIBLE
        tv_message.text = message
    }

    companion object {
        var UPLOAD_RECORD = false
    }
}
