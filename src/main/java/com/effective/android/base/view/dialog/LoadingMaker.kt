/*
 * Keeps one shared LoadingDialog for the whole process, reusing it while callers pass the same
 * context and replacing it when the context differs.
 */
package com.effective.android.base.view.dialog

import android.content.Context
import android.content.ContextWrapper

object LoadingMaker {

    private var dialog: LoadingDialog? = null

    /**
     * Acts only while the dialog is showing; if dismiss throws, the exception is printed and the
     * reference is kept.
     */
    fun hideLoading() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.setOnCancelListener(null)
            try {
                dialog!!.dismiss()
                dialog = null
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun showLoading(context: Context) {
        if (dialog == null) {
            dialog = LoadingDialog(context)
        } else if (dialog!!.context != context && (dialog!!.context as? ContextWrapper)?.baseContext != context) {
            hideLoading()
            dialog = LoadingDialog(context)
        }

        if (dialog != null && !dialog!!.isShowing) {
            dialog!!.show()
        }
    }


    fun showLoadingWithText(context: Context, message: String) {
        if (dialog == null) {
            dialog = LoadingDialog(context)
        } else if (dialog!!.context != context && (dialog!!.context as? ContextWrapper)?.baseContext != context) {
            hideLoading()
            dialog = LoadingDialog(context)
        }
        dialog?.showMessage(message)
        if (dialog != null && !dialog!!.isShowing) {
            dialog!!.show()
        }
    }

    /**
     * Does nothing until showLoading or showLoadingWithText has created a dialog.
     */
    fun updateText(message: String) {
        dialog?.showMessage(message)
    }

}
