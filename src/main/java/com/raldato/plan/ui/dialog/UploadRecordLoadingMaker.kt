/*
 * Keeps one UploadRecordDialog reference for the whole process and forwards message text to it.
 * showLoading creates the dialog, or replaces it when the caller's Context matches neither the
 * dialog's context nor that context's base. hideLoading clears the reference only after it has
 * dismissed a dialog that was showing.
 */
package com.raldato.plan.ui.dialog

import android.content.Context
import android.content.ContextWrapper

object UploadRecordLoadingMaker {
    private var dialog: UploadRecordDialog? = null
    fun hideLoading() {
        if (dialog?.isShowing == true) {
            dialog?.setOnCancelListener(null)
            try {
                dialog?.dismiss()
                dialog = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun showLoading(context: Context) {
        if (dialog == null) {
            dialog = UploadRecordDialog(context)
        } else if (dialog!!.context != context && (dialog!!.context as? ContextWrapper)?.baseContext != context) {
            hideLoading()
            dialog = UploadRecordDialog(context)
        }
        dialog?.takeIf { !it.isShowing }?.show()
    }

    fun updateText(message: String) {
        dialog?.apply {
            this.showMessage(message)
        }
    }
}
