/*
 * Builds a centered confirm-style dialog from a title, optional content and two button labels,
 * inflating the shared alert layout. The init block fixes the button mode from the labels once,
 * and initView, reached through AbsDialog, applies that mode, fills the texts and wires both
 * buttons. Each button dismisses the dialog first and then calls its listener, which is read at
 * click time.
 */
package com.raldato.plan.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.effective.android.base.ContextProvider
import com.effective.android.base.R

/**
 * 作用：默认弹框
 */
class DefaultAlertDialog(
    context: Context,
    var title: String,
    var content: String? = null,
    var leftText: String = ContextProvider.getGlobalApplication().getString(R.string.cancel),
    var rightText: String = ContextProvider.getGlobalApplication().getString(R.string.confirm)
) : AbsDialog(context) {
    /**
     * Set only in init from the labels given at construction, so later changes to leftText do not
     * update it. Example: leftText "" with rightText "OK" shows only the right button.
     */
    private var singleBtn: Boolean = false
    private var noBtn: Boolean = false
    /**
     * Read in initView, so it must be set before that runs to take effect.
     */
    var cancelToucheOutside = false

    init {
        this.singleBtn = TextUtils.isEmpty(leftText)
        this.noBtn = TextUtils.isEmpty(this.leftText) && TextUtils.isEmpty(this.rightText)
    }

    override fun layout(): Int {
        return R.layout.dialog_common_alert_layout
    }

    override fun initView() {
        this.setCanceledOnTouchOutside(cancelToucheOutside)

        window?.let { window ->
            window.setGravity(Gravity.CENTER)
            window.attributes?.width = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        findViewById<TextView>(R.id.tv_title).text = title

        if(TextUtils.isEmpty(content)) {
            findViewById<TextView>(R.id.tv_content).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_content).text = content
        }
        findViewById<TextView>(R.id.tv_left).text = leftText
        findViewById<TextView>(R.id.tv_right).text = rightText

        // INVISIBLE keeps the action row's space when both labels are empty, whereas the left
        // button alone is removed with GONE.
        findViewById<LinearLayout>(R.id.layout_action).visibility =
            if (noBtn) View.INVISIBLE else View.VISIBLE
        findViewById<TextView>(R.id.tv_left).visibility =
            if (!singleBtn) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.tv_left)
            .setOnClickListener {
                dismiss()
                leftClickListener?.invoke(it)
            }
        findViewById<TextView>(R.id.tv_right)
            .setOnClickListener {
                dismiss()
                rightClickListener?.invoke(it)
            }
    }

    /**
     * Read at click time, so these can be assigned after initView. Fields plus set functions:
     * callers use both forms.
     */
    @JvmField
    var leftClickListener: ((view: View) -> Unit)? = null
    @JvmField
    var rightClickListener: ((view: View) -> Unit)? = null

    fun setLeftClickListener(l: ((view: View) -> Unit)?) { leftClickListener = l }
    fun setRightClickListener(l: ((view: View) -> Unit)?) { rightClickListener = l }
}
