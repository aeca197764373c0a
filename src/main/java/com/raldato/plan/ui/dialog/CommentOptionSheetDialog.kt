/*
 * Bottom sheet with cancel, delete and copy actions for a comment; each button first dismisses the
 * sheet, allowing state loss, and then calls its callback if one is set.
 */
package com.raldato.plan.ui.dialog

import android.widget.TextView
import com.raldato.plan.R
import com.effective.android.base.view.dialog.AbsSheetDialogFragment

/**
 * 留言操作面板
 */
class CommentOptionSheetDialog : AbsSheetDialogFragment() {

    @JvmField
    var onDeleteClick: (() -> Unit)? = null
    @JvmField
    var onCopyClick: (() -> Unit)? = null
    fun setOnDeleteClick(v: (() -> Unit)?) { onDeleteClick = v }
    fun setOnCopyClick(v: (() -> Unit)?) { onCopyClick = v }

    override fun initView() {
        // The view!! calls require the fragment's view to exist by the time initView runs.
        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }

        view!!.findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            dismissAllowingStateLoss()
            onDeleteClick?.invoke()
        }

        view!!.findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            dismissAllowingStateLoss()
            onCopyClick?.invoke()

        }
    }

    override fun layout(): Int {
        return R.layout.dialog_comment_option_layout
    }
}
