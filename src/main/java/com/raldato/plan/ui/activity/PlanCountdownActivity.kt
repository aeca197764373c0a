/*
 * Lets the user give a plan one goal mode (none, a countdown date, a fixed amount per clock-in
 * toward a total, or a flexible amount toward a total) and returns that choice to the calling
 * screen. The plan arrives as an intent extra through start(), and onCreate seeds the mode and
 * labels from its attributes. Click listeners and dialogs change the mode through setSelect, which
 * always repaints through updateSelectView. The total and per-clock-in counts are resolved lazily
 * from the plan or from defaults, and user input overwrites them. onBackPressed turns the final
 * mode, the shown date and the counts into result extras.
 */
package com.raldato.plan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanTargetCount
import com.raldato.plan.ui.common.CommonActivity
import com.raldato.plan.ui.dialog.SingleLineEditDialog
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.view.dialog.PickDateDialog

class PlanCountdownActivity : CommonActivity() {

    /**
     * Read once on first use; null if the extra is missing or is not a PlanInfo, and every use
     * below is null-safe, so the screen still works with default counts.
     */
    private val planInfo: PlanInfo? by lazy {
        intent.getSerializableExtra("extra_plan") as? PlanInfo
    }

    /**
     * Holds one of the four TYPE_ constants. Listeners change it through setSelect so the
     * checkboxes and panels stay in step with it; onCreate sets it directly and then calls
     * updateSelectView itself.
     */
    private var currentSelectType: Int = TYPE_SELECT_COUNTDOWN_NONE

    /**
     * Null means not yet resolved; filled by getCurrentTotalCount on first read or overwritten by
     * the total dialog.
     */
    private var currentTotalCount: Int? = null

    /**
     * Returns the cached value, else the plan's totalCount truncated to Int, else 1000. For
     * example, a stored 25.7f gives 25. Unlike the per-clock-in count, a stored 0 is kept.
     */
    fun getCurrentTotalCount(): Int {

        if (currentTotalCount != null) return currentTotalCount!!

        currentTotalCount = planInfo?.attributes?.planTargetCount?.totalCount?.toInt()

        if (currentTotalCount == null) {
            currentTotalCount = 1000
        }

        return currentTotalCount!!
    }

    private var currentPerCount: Int? = null

    /**
     * Same caching as the total, but both null and 0 fall back to 10. For example, a stored 0.5f
     * truncates to 0 and becomes 10.
     */
    fun getCurrentPerCount(): Int {

        if (currentPerCount != null) return currentPerCount!!

        currentPerCount = planInfo?.attributes?.planTargetCount?.countPerClock?.toInt()

        if (currentPerCount == null || currentPerCount == 0) {
            currentPerCount = 10
        }

        return currentPerCount!!
    }

    /**
     * FIXED and FLEXIBLE both show the target-count panel and differ only in which second checkbox
     * is lit; NONE shows neither panel.
     */
    companion object {

        const val TYPE_SELECT_COUNTDOWN_NONE = 0

        const val TYPE_SELECT_COUNTDOWN_DATE = 1

        const val TYPE_SELECT_COUNT_FIXED = 2

        const val TYPE_SELECT_COUNT_FLEXIBLE = 3

        /**
         * The caller receives the intent built in onBackPressed under reqCode.
         */
        fun start(activity: Activity, planInfo: PlanInfo, reqCode: Int) {
            val intent = Intent(activity, PlanCountdownActivity::class.java)
            intent.putExtra("extra_plan", planInfo)
            activity.startActivityForResult(intent, reqCode)
        }
    }

    override fun getLayoutRes() = R.layout.activity_plan_set_countdown

    /**
     * Builds the result from currentSelectType alone. The result code is always RESULT_OK, even
     * when nothing was changed.
     */
    override fun onBackPressed() {


        val intent = Intent()

        when (currentSelectType) {
            TYPE_SELECT_COUNTDOWN_NONE -> {
                intent.putExtra("extra_plan_count_down_type", "extra_plan_count_down_none")
            }
            TYPE_SELECT_COUNTDOWN_DATE -> {
                intent.putExtra("extra_plan_count_down_type", "extra_plan_count_down_type_date")
                // The date comes from the text shown in tv_time, so it matches whatever onCreate
                // or the picker last wrote there.
                intent.putExtra(
                    "extra_plan_count_down_date",
                    findViewById<TextView>(R.id.tv_time).text
                )
            }
            else -> {
                intent.putExtra(
                    "extra_plan_count_down_type",
                    "extra_plan_count_down_type_target_count"
                )
                // When the plan already has a PlanTargetCount, that same object is modified. In
                // flexible mode its old countPerClock therefore carries over unchanged.
                var targetCount = planInfo?.attributes?.planTargetCount
                if (targetCount == null) targetCount = PlanTargetCount()
                // getCurrentTotalCount gives 1000 if the user never set a total and the plan had
                // none.
                targetCount.totalCount = getCurrentTotalCount().toFloat()
                // count type 1: fixed amount per clock-in, 2: flexible amount
                if (currentSelectType == TYPE_SELECT_COUNT_FIXED) {
                    targetCount.countType = 1
                    targetCount.countPerClock = getCurrentPerCount().toFloat()
                } else {
                    targetCount.countType = 2
                }
                intent.putExtra("extra_plan_count_down_target_count", targetCount)
            }
        }

        // The result must be set before finish so that it reaches the caller.
        setResult(Activity.RESULT_OK, intent)


        finish()

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The date is applied first and the target count second. If the plan has both and
        // countType is 1 or 2, the count mode wins, because it overwrites currentSelectType. For
        // example, a stored date plus countType 2 opens in flexible mode.
        planInfo?.attributes?.let {

            it.countdownDate?.let { date ->
                if (!TextUtils.isEmpty(date)) {
                    currentSelectType = TYPE_SELECT_COUNTDOWN_DATE
                    updateSelectView()
                    findViewById<ImageView>(R.id.ic_arrow).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fl_date_clear).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_time).text = date
                }
            }

            it.planTargetCount?.let { targetCount ->
                findViewById<TextView>(R.id.tv_count).text = targetCount.totalCount.toString()
                if (targetCount.countType == 1) {
                    currentSelectType = TYPE_SELECT_COUNT_FIXED
                    findViewById<TextView>(R.id.tv_per_count).text =
                        targetCount.countPerClock.toString()
                } else if (targetCount.countType == 2) {
                    currentSelectType = TYPE_SELECT_COUNT_FLEXIBLE
                }
                updateSelectView()
            }
        }

        findViewById<TextView>(R.id.tv_titlebar_text).text = ContextProvider.getGlobalApplication().getString(R.string.target_setting)

        // Edits the total. Input of 0 is rejected with a toast. Empty or overlong input, such as
        // eleven digits, makes toInt throw; the exception is only printed and the dialog stays
        // open.
        findViewById<FrameLayout>(R.id.fl_count).setOnClickListener {
            val dialog = SingleLineEditDialog(ContextProvider.getGlobalApplication().getString(R.string.total_target_quantity), ContextProvider.getGlobalApplication().getString(R.string.plancountdownactivity_please_enter_total_target_quantity), getCurrentTotalCount().toString())
            dialog.inputType = InputType.TYPE_CLASS_NUMBER
            dialog.setRightClickListener { _, _, input ->
                try {
                    if (input.toInt() == 0) {
                        ToastUtils.show(this,ContextProvider.getGlobalApplication().getString(R.string.plancountdownactivity_0_is_not_allowed))
                    } else {
                        currentTotalCount = input.toInt()
                        // Entering a total switches to fixed mode, unless flexible mode is
                        // selected.
                        if (currentSelectType != TYPE_SELECT_COUNT_FLEXIBLE) {
                            setSelect(TYPE_SELECT_COUNT_FIXED)
                        }
                        findViewById<TextView>(R.id.tv_count).text = input
                        dialog.dismiss()
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
            dialog.show(supportFragmentManager, "set_count")
        }

        // Edits the per-clock-in amount with the same validation as the total. Unlike the total, a
        // valid value always switches to fixed mode, even from flexible.
        findViewById<LinearLayout>(R.id.ll_per_count).setOnClickListener {
            val dialog = SingleLineEditDialog(ContextProvider.getGlobalApplication().getString(R.string.plancountdownactivity_clock_in_fixed_quantity), ContextProvider.getGlobalApplication().getString(R.string.plancountdownactivity_please_enter_fixed_punch_in_quantity), getCurrentPerCount().toString())
            dialog.inputType = InputType.TYPE_CLASS_NUMBER
            dialog.setRightClickListener { _, _, input ->
                try {
                    if (input.toInt() == 0) {
                        ToastUtils.show(this,ContextProvider.getGlobalApplication().getString(R.string.plancountdownactivity_0_is_not_allowed))
                    } else {
                        currentPerCount = input.toInt()
                        setSelect(TYPE_SELECT_COUNT_FIXED)
                        findViewById<TextView>(R.id.tv_per_count).text = input
                        dialog.dismiss()
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
            dialog.show(supportFragmentManager, "set_per_count")
        }

        // Clearing the date restores the arrow, empties tv_time and drops back to no mode.
        findViewById<FrameLayout>(R.id.fl_date_clear).setOnClickListener {
            findViewById<ImageView>(R.id.ic_arrow).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_date_clear).visibility = View.GONE
            findViewById<TextView>(R.id.tv_time).text = ""
            setSelect(TYPE_SELECT_COUNTDOWN_NONE)
        }

        findViewById<FrameLayout>(R.id.fl_count_down).setOnClickListener {
            // The picker starts from the plan's stored countdownDate, not the date currently shown
            // in tv_time.
            val limit = PickDateDialog.Companion.Limit()
            limit.setAfter()
            PickDateDialog.show(
                supportFragmentManager,
                planInfo?.attributes?.countdownDate,
                limit,
                object : PickDateDialog.OnSelectedListener {
                    // The mode becomes DATE only here, after a date is actually picked; cancelling
                    // the picker leaves the mode unchanged.
                    override fun onSelected(select: String) {
                        findViewById<TextView>(R.id.tv_time).text = select
                        findViewById<ImageView>(R.id.ic_arrow).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.fl_date_clear).visibility = View.VISIBLE
                        setSelect(TYPE_SELECT_COUNTDOWN_DATE)
                    }
                })
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }

        // If the plan has one-click clock-in enabled, flexible mode is refused with a toast before
        // any state changes. Otherwise this checkbox toggles between flexible and none.
        findViewById<ImageView>(R.id.cb_select_target_random_count).setOnClickListener {
            planInfo?.attributes?.let {
                if (it.quickClockinEnabled) {

                    ToastUtils.show(this,ContextProvider.getGlobalApplication().getString(R.string.plancountdownactivity_you_have_set_one_click_clock_in__you_can_t_select_this_item))

                    return@setOnClickListener
                }
            }

            if (currentSelectType == TYPE_SELECT_COUNT_FLEXIBLE) {
                setSelect(TYPE_SELECT_COUNTDOWN_NONE)
            } else {
                setSelect(TYPE_SELECT_COUNT_FLEXIBLE)
            }
        }

        // In either count mode this turns counting off. Otherwise it refreshes both labels from
        // the getters, which on first use may show the defaults 1000 and 10, and enters fixed
        // mode.
        findViewById<ImageView>(R.id.cb_select_target_count).setOnClickListener {
            if (currentSelectType == TYPE_SELECT_COUNT_FIXED || currentSelectType == TYPE_SELECT_COUNT_FLEXIBLE) {
                setSelect(TYPE_SELECT_COUNTDOWN_NONE)
            } else {
                findViewById<TextView>(R.id.tv_count).text = getCurrentTotalCount().toString()
                findViewById<TextView>(R.id.tv_per_count).text = getCurrentPerCount().toString()
                setSelect(TYPE_SELECT_COUNT_FIXED)
            }
        }

        // Toggles fixed mode only; from flexible it switches to fixed rather than clearing.
        findViewById<ImageView>(R.id.cb_select_target_per_count).setOnClickListener {
            if (currentSelectType == TYPE_SELECT_COUNT_FIXED) {
                setSelect(TYPE_SELECT_COUNTDOWN_NONE)
            } else {
                findViewById<TextView>(R.id.tv_per_count).text = getCurrentPerCount().toString()
                setSelect(TYPE_SELECT_COUNT_FIXED)
            }
        }

        // Opening the date mode goes through the picker: callOnClick runs the fl_count_down
        // listener even while that view is hidden.
        findViewById<ImageView>(R.id.cb_select_countdown_date).setOnClickListener {
            if (currentSelectType == TYPE_SELECT_COUNTDOWN_DATE) {
                setSelect(TYPE_SELECT_COUNTDOWN_NONE)
            } else {
                findViewById<FrameLayout>(R.id.fl_count_down).callOnClick()
            }
        }
    }

    /**
     * This is the single path listeners use to change mode, so the view never lags the state.
     */
    fun setSelect(type: Int) {
        currentSelectType = type
        updateSelectView()
    }

    /**
     * First resets all four checkboxes and hides both panels, then lights up the parts for the
     * current mode. NONE leaves everything cleared.
     */
    fun updateSelectView() {
        findViewById<ImageView>(R.id.cb_select_countdown_date).isSelected = false
        findViewById<ImageView>(R.id.cb_select_target_count).isSelected = false
        findViewById<ImageView>(R.id.cb_select_target_per_count).isSelected = false
        findViewById<ImageView>(R.id.cb_select_target_random_count).isSelected = false
        findViewById<LinearLayout>(R.id.ll_target_count).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fl_count_down).visibility = View.GONE

        when (currentSelectType) {
            TYPE_SELECT_COUNTDOWN_DATE -> {
                findViewById<ImageView>(R.id.cb_select_countdown_date).isSelected = true
                findViewById<LinearLayout>(R.id.ll_target_count).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_count_down).visibility = View.VISIBLE
            }
            TYPE_SELECT_COUNT_FIXED -> {
                findViewById<ImageView>(R.id.cb_select_target_count).isSelected = true
                findViewById<ImageView>(R.id.cb_select_target_per_count).isSelected = true
                findViewById<LinearLayout>(R.id.ll_target_count).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_count_down).visibility = View.GONE
            }
            TYPE_SELECT_COUNT_FLEXIBLE -> {
                findViewById<ImageView>(R.id.cb_select_target_count).isSelected = true
                findViewById<ImageView>(R.id.cb_select_target_random_count).isSelected = true
                findViewById<LinearLayout>(R.id.ll_target_count).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_count_down).visibility = View.GONE
            }
        }
    }
}
