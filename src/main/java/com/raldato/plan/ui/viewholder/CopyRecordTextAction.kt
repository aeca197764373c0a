/*
 * Copies a record's text to the clipboard and shows a confirmation toast, both using the holder's
 * context.
 */
package com.raldato.plan.ui.viewholder

import com.raldato.plan.R
import com.raldato.plan.utils.ClipboardUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils

internal class CopyRecordTextAction(private val text: String?, private val vh: PlanRecordVH) : () -> Unit{
    override fun invoke() {
        // A null text does nothing: no copy and no toast.
        text?.let {
            ClipboardUtils.clipboardCopyText(vh.context, it)
            ToastUtils.show(vh.context, ContextProvider.getGlobalApplication().getString(R.string.record_content_has_been_copied))
        }
    }
}
