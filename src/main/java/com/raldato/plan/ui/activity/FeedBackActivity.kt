/*
 * Collects a feedback text and an optional phone number, then submits them through Repository and
 * closes on success. A watcher on the content field cuts input to MaxCount characters and keeps
 * the "len/max" counter current. The tip text gets a clickable span that opens JoinWexinActivity.
 * The request's Disposable is kept in a field so onDestroy can dispose it.
 */
package com.raldato.plan.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.raldato.plan.R
import com.raldato.plan.data.Repository
import com.raldato.plan.ui.common.CommonActivity
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.view.TitleBarView

import io.reactivex.disposables.Disposable

class FeedBackActivity : CommonActivity() {

    /**
     * Upper bound on content length, used both for cutting the text and in the counter. For
     * example, pasting 520 characters leaves 500 and shows "500/500".
     */
    private val MaxCount = 500

    companion object {
        /**
         * No extras are passed, so the screen always opens with empty fields.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedBackActivity::class.java))
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_feedback_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TitleBarView>(R.id.title_bar).setLeftIconClickListener { finish() }

        findViewById<EditText>(R.id.content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    var len = it.length;
                    // setText inside afterTextChanged fires this watcher again. That second pass
                    // sees exactly MaxCount characters, so this branch does not repeat.
                    if (len > MaxCount) {
                        findViewById<EditText>(R.id.content).setText(s.toString().substring(0, MaxCount))
                        // Puts the cursor at the end of the cut text.
                        findViewById<EditText>(R.id.content).setSelection(MaxCount)
                        ToastUtils.show(this@FeedBackActivity, R.string.feedback_content_count_limit)
                        len = MaxCount
                    }
                    findViewById<TextView>(R.id.count).text = "${len}/${MaxCount}"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        findViewById<TextView>(R.id.commit).setOnClickListener {
            // The phone number may be empty; only the content is required.
            val phone = findViewById<EditText>(R.id.phone_num).text.toString() ?: ""
            val content = findViewById<EditText>(R.id.content).text.toString() ?: ""
            // Empty content stops here with a toast, and no request is sent.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.show(this@FeedBackActivity, R.string.feedback_content_no_data)
                return@setOnClickListener
            }
            // The request runs on the IO scheduler and its result is delivered on the main thread.
            // On success it toasts and finishes. On failure it logs and toasts, leaving the input
            // in place so it can be sent again. Each tap overwrites the stored Disposable, so
            // onDestroy disposes only the latest one.
            disposable = Repository.get().commitFeedback(phone, content)
                .compose(RxSchedulers.flowableIoToMain())
                .subscribe({
                    ToastUtils.show(this@FeedBackActivity, R.string.feedback_content_post_success)
                    finish()
                }, {
                    it.printStackTrace()
                    ToastUtils.show(this@FeedBackActivity, R.string.feedback_content_post_fail)
                })

        }
        val ssb = SpannableString(
            ContextProvider.getGlobalApplication().getString(R.string.feedback_if_you_have_any_questions__please_contact_us_for_real_time_communication)
        )
        val clickableSpan = object : ClickableSpan() {

            override fun onClick(widget: View) {
                JoinWexinActivity.start(this@FeedBackActivity)
            }

            // Draws the linked part in the primary color with an underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@FeedBackActivity, R.color.colorPrimary)
                ds.isUnderlineText = true
            }
        }
        // Only characters 0 to 15 (end exclusive) are clickable. The string must be at least 15
        // characters long, or setSpan throws IndexOutOfBoundsException.
        ssb.setSpan(clickableSpan, 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_tip).text = ssb
        // Without LinkMovementMethod, the TextView does not pass taps to ClickableSpan.
        findViewById<TextView>(R.id.tv_tip).movementMethod = LinkMovementMethod.getInstance()

    }

    private var disposable: Disposable? = null
    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the callbacks, so toast and finish are not run after the activity is
        // destroyed.
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

    }
}
