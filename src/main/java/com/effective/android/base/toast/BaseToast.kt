/*
 * Wraps a platform Toast whose view is inflated from base_toast_global_layout, so messages show in
 * this custom layout. makeText builds an instance, and the constructor inflates the layout and
 * attaches it to a new Toast. The setters then change the text view or the toast, and show and
 * cancel forward to the wrapped Toast. Because setText writes straight into the inflated view, the
 * text can still change after show.
 */
package com.effective.android.base.toast

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes

import com.effective.android.base.R
import com.effective.android.base.util.LogUtils

class BaseToast private constructor(
    private val mContext: Context,
    text: CharSequence,
    duration: Int
) {

    companion object {

        private fun setContext(view: View, context: Context) {
            try {
                val field = View::class.java.getDeclaredField("mContext")
                field.isAccessible = true
                field[view] = context
            } catch (t: Throwable) {
                LogUtils.e(BaseToast::class.java.simpleName, "setContext", t)
            }
        }

        fun makeText(context: Context, @StringRes resId: Int, duration: Int): BaseToast {
            val text = context.getText(resId)
            return makeText(context, text, duration)
        }

        fun makeText(context: Context, text: CharSequence, duration: Int): BaseToast {
            return BaseToast(context, text, duration)
        }
    }

    private val textView: TextView
    private val mToast: Toast?

    init {
        // Inflated with no parent, so the root's layout_ attributes are not applied; this view
        // then becomes the toast's own view.
        val view = LayoutInflater.from(mContext).inflate(R.layout.base_toast_global_layout, null)
        textView = view.findViewById<View>(R.id.tvToastContent) as TextView
        textView.text = text
        mToast = Toast(mContext)
        mToast.duration = duration
        mToast.view = view
    }

    fun cancel() {
        mToast?.cancel()
    }

    fun setDuration(duration: Int) {
        mToast!!.duration = duration
    }

    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        mToast?.setGravity(gravity, xOffset, yOffset)
    }

    /**
     * Resolves against the context given at creation, so a context with a changed locale yields
     * text in that language.
     */
    fun setText(@StringRes resId: Int) {
        textView.text = mContext.getText(resId)
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun show() {
        mToast?.show()
    }

}
