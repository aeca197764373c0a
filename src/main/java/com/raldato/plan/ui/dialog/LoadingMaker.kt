/*
 * Keeps one shared LoadingDialog across calls. The show methods reuse it for the same context or
 * replace it for a new one, and hideLoading dismisses it and forgets it.
 */
package com.raldato.plan.ui.dialog

import android.content.Context
import android.content.ContextWrapper

object LoadingMaker {

    private var dialog: LoadingDialog? = null

    fun hideLoading() {
        // Only a showing dialog is dismissed and cleared. If dismiss throws, the reference is
        // kept.
        if (dialog != null && dialog?.isShowing == true) {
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
            dialog = LoadingDialog(context)
        } else if (dialog?.context != context && (dialog?.context as? ContextWrapper)?.baseContext != context) {
            hideLoading()
            dialog = LoadingDialog(context)
        }

        if (dialog?.isShowing == false) {
            dialog?.show()
        }
    }

    fun showLoadingWithText(context: Context, message: String) {
        if (dialog == null) {
            dialog = LoadingDialog(context)
        } else if (dialog?.context != context && (dialog?.context as? ContextWrapper)?.baseContext != context) {
            hideLoading()
            dialog = LoadingDialog(context)
        }

        // showLoading does not touch the message, so a reused dialog keeps whatever text this call
        // last set.
        dialog?.showMessage(message)
        if (dialog?.isShowing == false) {
            dialog?.show()
        }
    }

}
