/*
 * Lets the user edit a plan's default check-in text and toggle a send-moment flag, then returns
 * both values to the caller. The caller launches it through start, which puts the plan in an extra
 * and uses startActivityForResult. onCreate fills the text box and checkbox from that plan and
 * limits the text to 500 characters. The commit button puts the text and the flag into a RESULT_OK
 * intent, which the caller reads in onActivityResult under the given request code.
 */
package com.raldato.plan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.ui.common.CommonActivity
import com.raldato.plan.ui.widget.TitleBarView
import com.effective.android.base.toast.ToastUtils
import io.reactivex.disposables.Disposable

class EditClockTemplateActivity : CommonActivity() {
    private val MaxCount = 500
    private var disposable: Disposable? = null
    /**
     * Read lazily on first access in onCreate. The extra must hold a PlanInfo, as start supplies,
     * or the cast throws.
     */
    private val planInfo: PlanInfo by lazy {
        intent.getSerializableExtra(EXTRA_PLAN) as PlanInfo
    }
    /**
     * This flag mirrors the checkbox's selected state and is the value that commit returns.
     */
    var isSelectSendMoment: Boolean = false

    override fun getLayoutRes(): Int {
        return R.layout.activity_edit_clockin_template_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (planInfo != null && planInfo?.attributes != null) {
            findViewById<EditText>(R.id.content).setText(planInfo?.attributes?.defaultClockinText)
            findViewById<ImageView>(R.id.cb_select).isSelected =
                planInfo?.defaultSendMoment ?: false
            isSelectSendMoment = planInfo?.defaultSendMoment ?: false
        }
        findViewById<TitleBarView>(R.id.title_bar).setLeftIconClickListener {
            finish()
        }
        findViewById<EditText>(R.id.content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    var length = it.length
                    // Example: pasting 520 characters keeps only the first 500, puts the cursor at
                    // the end and shows a toast. The setText call fires this watcher again with
                    // length 500, so this branch does not run twice.
                    if (length>MaxCount){
                        length=MaxCount
                        findViewById<EditText>(R.id.content).setText(it.toString()
                            .substring(0,MaxCount))
                        findViewById<EditText>(R.id.content).setSelection(MaxCount)
                        ToastUtils.show(this@EditClockTemplateActivity,R.string.feedback_content_count_limit)
                    }
                    // Shows the capped length, for example "120/500", after every change.
                    findViewById<TextView>(R.id.count).text="$length/500"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<ImageView>(R.id.cb_select).setOnClickListener {
            // The view is set from the old flag before the flag flips, so both end up with the
            // same new value.
            findViewById<ImageView>(R.id.cb_select).isSelected = !isSelectSendMoment
            isSelectSendMoment = !isSelectSendMoment
        }
        findViewById<TextView>(R.id.commit).setOnClickListener {
            val content=findViewById<EditText>(R.id.content).text.toString()
            var intent=Intent()
            intent.putExtra(EXTRA_CLOCKIN_SET_TEXT,content)
            intent.putExtra(EXTRA_CLOCKIN_SET_SEND_MOMENT,isSelectSendMoment)
            // The result reaches the caller's onActivityResult under the request code given to
            // start.
            setResult(RESULT_OK,intent)
            finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }


    companion object {
        const val EXTRA_CLOCKIN_SET_TEXT = "extra_clockin_set_text"
        const val EXTRA_CLOCKIN_SET_SEND_MOMENT = "extra_clockin_set_send_moment"
        const val EXTRA_PLAN = "extra_plan"

        /**
         * Uses startActivityForResult so the edited text and flag come back to the calling
         * activity.
         */
        fun start(activity: Activity, planInfo: PlanInfo,reqCode:Int) {
            val intent = Intent(activity, EditClockTemplateActivity::class.java)
                .apply {
                    putExtra(EXTRA_PLAN, planInfo)
                }
            activity.startActivityForResult(intent,reqCode)
        }
    }
}
