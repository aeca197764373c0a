/*
 * Shows a centered dialog with a title, one text field and one or two buttons. It is configured
 * through constructor arguments and properties that must be set before the view is built. initView
 * copies those values into the views and wires each button to pass its listener the dialog, the
 * clicked view and the field's current text, or to dismiss when no listener is set. onStart then
 * applies the outside-touch rule and sizes the window.
 */
package com.raldato.plan.ui.dialog

import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.raldato.plan.R
import com.effective.android.base.ContextProvider
import com.effective.android.base.view.dialog.AbsDialogFragment

/**
 * @desc：single-line text input dialog
 */
class SingleLineEditDialog(
    var title: String,
    var hint: String? = null,
    var content: String? = null,
    var leftText: String = ContextProvider.getGlobalApplication().getString(R.string.cancel),
    var rightText: String = ContextProvider.getGlobalApplication().getString(R.string.confirm)
) : AbsDialogFragment() {

    /**
     * The fragment manager rebuilds fragments through a no-arg constructor; this one passes an
     * empty title and flags recreated.
     */
    constructor() : this("") { recreated = true }

    /**
     * When true, initView hides the left button.
     */
    var singleBtn = false
    var cancelToucheOutside = false
    @JvmField
    var leftClickListener: ((DialogFragment, View, String) -> Unit)? = null
    @JvmField
    var rightClickListener: ((DialogFragment, View, String) -> Unit)? = null

    fun setRightClickListener(l: ((DialogFragment, View, String) -> Unit)?) { rightClickListener = l }
    /**
     * Null keeps the input type the layout declares; it must be set before initView runs to take
     * effect.
     */
    var inputType: Int? = null


    fun setInputType(inputType: Int) {
        this.inputType = inputType
    }

    override fun initView() {
        view!!.findViewById<TextView>(R.id.tv_title).text = title

        view!!.findViewById<EditText>(R.id.tv_edit).apply {
            this.hint = this@SingleLineEditDialog.hint
            this.setText(this@SingleLineEditDialog.content)
        }

        view!!.findViewById<TextView>(R.id.tv_left).text = leftText
        view!!.findViewById<TextView>(R.id.tv_right).text = rightText
        view!!.findViewById<TextView>(R.id.tv_left).visibility = if (singleBtn) View.GONE else View.VISIBLE

        inputType?.let {
            view!!.findViewById<EditText>(R.id.tv_edit).inputType = it
        }

        view!!.findViewById<TextView>(R.id.tv_left).setOnClickListener {
            if (leftClickListener != null) {
                // The text is read at click time, so it reflects the user's edits rather than the
                // initial content.
                leftClickListener?.invoke(this, it, view!!.findViewById<EditText>(R.id.tv_edit).text.toString())
            } else {
                // 自动消失
                dismissAllowingStateLoss()
            }
        }

        view!!.findViewById<TextView>(R.id.tv_right).setOnClickListener {
            if (rightClickListener != null) {
                rightClickListener?.invoke(this, it, view!!.findViewById<EditText>(R.id.tv_edit).text.toString())
            } else {
                // 自动消失
                dismissAllowingStateLoss()
            }
        }

    }

    override fun layout(): Int {
        return R.layout.dialog_single_line_edit_layout
    }


    override fun onStart() {
        super.onStart()
        // Runs on every start, so the outside-touch flag and the window size are reapplied each
        // time the dialog starts.
        dialog?.setCanceledOnTouchOutside(cancelToucheOutside)
        dialog?.window?.run {
            setGravity(Gravity.CENTER)
            attributes?.width = WindowManager.LayoutParams.WRAP_CONTENT
            attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
            //这句代码去掉白色方框
            setBackgroundDrawableResource(android.R.color.transparent)
        }

    }
}
