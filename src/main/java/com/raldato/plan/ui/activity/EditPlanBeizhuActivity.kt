/*
 * Shows a plan's beiZhu text either for editing, capped at 500 characters, or as selectable
 * read-only text, and can hand the edited text back to the caller. A caller opens it through one
 * of the two start helpers, which put the plan and, optionally, the edit flag into the intent.
 * onCreate reads both, fills the EditText, picks the title by plan type and mode, and then wires
 * up the length watcher and the commit button. Commit returns the text with RESULT_OK, which
 * reaches the caller only when the screen was opened with startActivityForResult.
 */
package com.raldato.plan.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.ui.common.CommonActivity
import com.raldato.plan.utils.ContentLinkUtils
import com.raldato.plan.utils.PlanUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.view.TitleBarView

import io.reactivex.disposables.Disposable

class EditPlanBeizhuActivity : CommonActivity() {

    private var disposable: Disposable? = null
    /**
     * Upper bound on the text length; the watcher cuts anything longer back to this many
     * characters.
     */
    private val MaxCount = 500

    /**
     * Read on first access in onCreate; as? gives null when the extra is missing or isn't a
     * PlanInfo, and onCreate then closes the screen.
     */
    private val planInfo by lazy {
        intent.getSerializableExtra("extra_plan") as? PlanInfo
    }

    /**
     * Stays true unless the caller passed extra_plan_edit = false; the request-code helper never
     * sets that extra, so it always opens in edit mode.
     */
    private var mEdit = true

    companion object {
        /**
         * Opens in edit mode and expects the text back under extra_clockin_set_beizhu for reqCode.
         */
        fun start(activity: Activity, info: PlanInfo, reqCode: Int) {
            val intent = Intent(activity, EditPlanBeizhuActivity::class.java)
            intent.putExtra("extra_plan", info)
            activity.startActivityForResult(intent, reqCode)
        }

        /**
         * Starts without a request code, so a result set on commit isn't delivered to the caller;
         * isEdit false gives the read-only view.
         */
        fun start(context: Context, info: PlanInfo, isEdit: Boolean) {
            val intent = Intent(context, EditPlanBeizhuActivity::class.java)
            intent.putExtra("extra_plan", info)
            intent.putExtra("extra_plan_edit", isEdit)
            context.startActivity(intent)
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_edit_plan_beizhu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a plan there is nothing to show, so the screen shows a toast and finishes before
        // any view is set up.
        if (planInfo == null) {
            val string = ContextProvider.getGlobalApplication().getString(R.string.missing_plan_information)
            ToastUtils.show(this, string)
            finish()
            return
        }
        mEdit = intent.getBooleanExtra("extra_plan_edit", true)


        planInfo?.let {
            if (it.attributes != null) {
                // This text is set before the watcher is added further down, so it doesn't update
                // the counter; with null attributes the field stays empty.
                findViewById<EditText>(R.id.content).setText(ContentLinkUtils.handlePlanLink(this, planInfo?.attributes?.beiZhu))
                findViewById<EditText>(R.id.content).movementMethod = LinkMovementMethod.getInstance()
            }
        }

        // Personal and supervise plans both get the notes title; every other type is treated as an
        // announcement.
        if (mEdit) {
            if (planInfo?.type == PlanUtils.TYPE_PERSONAL) {
                findViewById<TitleBarView>(R.id.title_bar).setTitle(ContextProvider.getGlobalApplication().getString(R.string.set_notes))
            } else if (planInfo?.type == PlanUtils.TYPE_SUPERVISE) {
                findViewById<TitleBarView>(R.id.title_bar).setTitle(ContextProvider.getGlobalApplication().getString(R.string.set_notes))
            } else {
                findViewById<TitleBarView>(R.id.title_bar).setTitle(ContextProvider.getGlobalApplication().getString(R.string.set_up_announcements))
            }
            // Initial counter, e.g. a 120-character remark shows 120/500; the literal 500 equals
            // MaxCount.
            findViewById<TextView>(R.id.count).text = "${findViewById<EditText>(R.id.content).text.length}/500"

        } else {
            // Read-only mode: text can be selected but not edited
            findViewById<EditText>(R.id.content).keyListener = null
            findViewById<EditText>(R.id.content).setTextIsSelectable(true)
            // Selectable text replaces the movement method, so links are made tappable again
            findViewById<EditText>(R.id.content).movementMethod = LinkMovementMethod.getInstance()
            // With commit and counter hidden, read-only mode has no way to set a result.
            findViewById<TextView>(R.id.commit).visibility = View.GONE
            findViewById<TextView>(R.id.count).visibility = View.GONE

            if (planInfo?.type == PlanUtils.TYPE_PERSONAL) {
                findViewById<TitleBarView>(R.id.title_bar).setTitle(ContextProvider.getGlobalApplication().getString(R.string.note_details))
            } else if (planInfo?.type == PlanUtils.TYPE_SUPERVISE) {
                findViewById<TitleBarView>(R.id.title_bar).setTitle(ContextProvider.getGlobalApplication().getString(R.string.note_details))
            } else {
                findViewById<TitleBarView>(R.id.title_bar).setTitle(ContextProvider.getGlobalApplication().getString(R.string.announcement_details))
            }
        }





        findViewById<TitleBarView>(R.id.title_bar).setLeftIconClickListener {
            finish()
        }

        findViewById<EditText>(R.id.content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    var length = it.length
                    // Example: pasting until the text reaches 520 characters keeps the first 500,
                    // puts the cursor at 500 and shows 500/500. The nested setText re-enters this
                    // watcher with length 500, which only rewrites the counter.
                    if (length > MaxCount) {
                        //大于 MaxCount 时，截取前面符合长度的正文
                        findViewById<EditText>(R.id.content).setText(s.toString().substring(0, MaxCount))
                        //并把光标移到最后
                        findViewById<EditText>(R.id.content).setSelection(MaxCount)
                        ToastUtils.show(this@EditPlanBeizhuActivity, R.string.feedback_content_count_limit)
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

        // Returns the current text, at most MaxCount characters and possibly empty, with
        // RESULT_OK, then closes.
        findViewById<TextView>(R.id.commit).setOnClickListener {
            val text = findViewById<EditText>(R.id.content).text.toString()
            val intent = Intent()
            intent.putExtra("extra_clockin_set_beizhu", text)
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
