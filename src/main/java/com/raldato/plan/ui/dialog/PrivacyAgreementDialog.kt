/*
 * Shows a centred agreement dialog whose text holds two clickable phrases that open the user
 * agreement and the privacy policy in WebActivity. initView builds the spanned text and wires the
 * agree and disagree buttons to the constructor callbacks. onStart then turns off outside-touch
 * cancel and installs this class as the key listener, so the back key is swallowed. The dialog
 * only closes itself on agree, so in every other case the caller's callbacks decide what happens.
 */
package com.raldato.plan.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.raldato.plan.R
import com.raldato.plan.data.Repository
import com.raldato.plan.ui.activity.WebActivity
import com.effective.android.base.util.AppUtils
import com.effective.android.base.view.dialog.AbsDialogFragment

class PrivacyAgreementDialog(
    val _agree: () -> Unit,
    val _disagree: () -> Unit
) :
    AbsDialogFragment(),
    DialogInterface.OnKeyListener {

    override fun layout() = R.layout.dialog_privacy_agreement

    override fun initView() {
        // 让富文本的点击事件生效
        requireView().findViewById<TextView>(R.id.tv_content).movementMethod = LinkMovementMethod.getInstance()
        // 用户协议和隐私政策的可点击链接
        val ssb = SpannableString(context!!.getString(R.string.user_agreement_and_privacy_policy_dialog_tip))
        ssb.setSpan(
            object : MyUrlSpan() {
                override fun onClick(widget: View) {
                    WebActivity.start(
                        context!!,
                        "${Repository.get().urlHost}user.html",
                        getString(R.string.setting_item_user_service)
                    )
                }
            },
            65,
            73,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ssb.setSpan(
            object : MyUrlSpan() {
                override fun onClick(widget: View) {
                    WebActivity.start(
                        context!!,
                        AppUtils.getPolicyUrlByAppName(context!!),
                        getString(R.string.setting_item_privacy_policy)
                    )
                }
            },
            74,
            82,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Setting the text after both spans are attached, together with LinkMovementMethod above,
        // is what lets taps reach the spans' onClick.
        requireView().findViewById<TextView>(R.id.tv_content).text = ssb
        requireView().findViewById<TextView>(R.id.tv_get).setOnClickListener {
            _agree.invoke()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Disagree only notifies the caller and leaves the dialog shown; closing it is up to
            // _disagree.
            _disagree.invoke()
        }
    }

    override fun onStart() {
        super.onStart()
        // By onStart the dialog and its window exist; with outside touches ignored and back
        // consumed in onKey, the two buttons are the only way out.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.run {
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog?.setOnKeyListener(this)
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true for KEYCODE_BACK consumes both its down and up events, so the dialog is
        // never cancelled by back; other keys fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return false
    }

    /**
     * Base span that only restyles link text: it drops the underline and sets a fixed colour, and
     * it is open so the anonymous subclasses in initView supply onClick.
     */
    private open class MyUrlSpan : ClickableSpan() {
        override fun onClick(widget: View) {
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#605EFF")
            ds.isUnderlineText = false
        }
    }

    /**
     * Starts whatever activity handles ACTION_VIEW for the url; NEW_TASK lets the start work from
     * a non-activity context.
     */
    private fun openBrowser(context: Context, url: String) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        intent.data = Uri.parse(url)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
