/*
 * Lets the user edit a plan's default clock-in text, capped at 500 characters, and hands it back
 * to the caller that started it for a result. It reuses the beiZhu editor's layout and fills the
 * EditText from the plan's attributes. It then sets the counter and title, attaches the length
 * watcher, and wires the commit button, which returns the text under extra_clockin_set_text with
 * RESULT_OK. There is no read-only mode, so the field is always editable.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.ui.common.CommonActivity
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.view.TitleBarView

import io.reactivex.disposables.Disposable

class EditPlanDefaultTextActivity : CommonActivity() {

    private var disposable: Disposable? = null
    private val MaxCount = 500

    /**
     * Null when the extra is missing or isn't a PlanInfo; onCreate then shows a toast and
     * finishes.
     */
    private val planInfo by lazy {
        intent.getSerializableExtra("extra_plan") as? PlanInfo
    }

    companion object {
        /**
         * The only entry point, so this screen is always reached through startActivityForResult
         * with reqCode.
         */
        fun start(activity: Activity, info: PlanInfo, reqCode: Int) {
            val intent = Intent(activity, EditPlanDefaultTextActivity::class.java)
            intent.putExtra("extra_plan", info)
            activity.startActivityForResult(intent, reqCode)
        }
    }

    /**
     * Same layout as the beiZhu editor, which supplies the content, count, commit and title_bar
     * views used below.
     */
    override fun getLayoutRes(): Int = R.layout.activity_edit_plan_beizhu

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (planInfo == null) {

            ToastUtils.show(this, "缺少计划信息")
            finish()
            return
        }

        planInfo?.let {
            if (it.attributes != null) {
                findViewById<EditText>(R.id.content).setText(planInfo?.attributes?.defaultClockinText)
            }
        }
        // Set by hand because the text was filled before the watcher exists; with null attributes
        // it reads 0/500.
        findViewById<TextView>(R.id.count).text = "${findViewById<EditText>(R.id.content).text.length}/500"

        findViewById<TitleBarView>(R.id.title_bar).setTitle(getString(R.string.set_clock_default_text))

        findViewById<TitleBarView>(R.id.title_bar).setLeftIconClickListener {
            finish()
        }

        findViewById<EditText>(R.id.content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    var length = it.length
                    // Text longer than 500, e.g. 503 characters, is cut to its first 500; the
                    // nested setText re-runs this watcher with length 500, leaving 500/500.
                    if (length > MaxCount) {
                        //大于 MaxCount 时，截取前面符合长度的正文
                        findViewById<EditText>(R.id.content).setText(s.toString().substring(0, MaxCount))
                        //并把光标移到最后
                        findViewById<EditText>(R.id.content).setSelection(MaxCount)
                        ToastUtils.show(this@EditPlanDefaultTextActivity, R.string.feedback_content_count_limit)
                        //修改长度为 MaxCount
                        length = MaxCount
                    }
                    findViewById<TextView>(R.id.count).text = "$length/${MaxCount}"
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // Sends back whatever is in the field, possibly empty, and closes.
        findViewById<TextView>(R.id.commit).setOnClickListener {
            val text = findViewById<EditText>(R.id.content).text.toString()
            val intent = Intent()
            intent.putExtra("extra_clockin_set_text", text)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }
}
