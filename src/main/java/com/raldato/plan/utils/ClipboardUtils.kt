/*
 * Wraps the system ClipboardManager to copy, read and empty plain text; each call looks the
 * service up again from the context it is given.
 */
package com.raldato.plan.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardUtils {

    fun clipboardCopyText(context: Context, text: String?) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText(null, text ?: ""))
    }

    fun getClipBoardText(context: Context): String? {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = cm.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        // Only the first item is read; coerceToText also turns a URI or intent item into text.
        return clip.getItemAt(0).coerceToText(context)?.toString()
    }

    fun clearClipboard(context: Context?) {
        val cm = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager? ?: return
        cm.setPrimaryClip(ClipData.newPlainText(null, ""))
    }
}
