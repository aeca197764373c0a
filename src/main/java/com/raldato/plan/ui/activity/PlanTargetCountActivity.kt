/*
 * Lets the user pick one target for a plan and returns it to the calling screen as a result: no
 * target, a countdown date, a fixed or flexible count goal, or a challenge goal. The caller starts
 * it through start, which passes a serialized PlanInfo; onCreate shows the plan's saved target and
 * sets currentSelectType. Click listeners then edit a set of nullable cache fields and the visible
 * text. Each cache is filled on first read from the plan or from a default. setSelect and
 * updateSelectView keep the selection marks and visible sections in step with currentSelectType.
 * onBackPressed turns currentSelectType and the caches into result extras.
 */
package com.raldato.plan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View

import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanGoal
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanTargetCount
import com.raldato.plan.ui.common.CommonActivity
import com.raldato.plan.ui.dialog.SingleLineEditDialog
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.DateUtils
import com.effective.android.base.view.dialog.PickDateDialog
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import kotlinx.android.synthetic.main.activity_plan_set_countdown.*

class PlanTargetCountActivity : CommonActivity() {

    // Read lazily from the launch intent. The safe cast gives null when the extra is missing or of
    // another type, and then every getter below falls back to its default.
    private val planInfo: PlanInfo? by lazy { intent.getSerializableExtra("extra_plan") as? PlanInfo }

    // Holds one of the TYPE_SELECT_* constants. It is the single value that both updateSelectView
    // and onBackPressed branch on, so every change goes through setSelect.
    private var currentSelectType = TYPE_SELECT_TARGET_NONE

    // For this and the following cache fields, null means "not read yet". The matching getter
    // fills the field once, from the plan or from a default, and dialog edits overwrite it
    // afterwards.
    private var currentTotalCount: Float? = null;

    // An index from 0 to 4, in the same order getProgressFrequentText uses. It is stored as
    // frequencyType in the result.
    private var currentProgressFrequencyType: Int? = null

    private var currentPerCount: Float? = null

    private var currentGoalTitle: String? = null

    private var currentGoalUnit: String? = null

    // The goal caches below are read by getCurrentGoalDesc, so each edit to one of them also
    // rebuilds tv_challenge_result.
    private var currentGoalTargetCount: Float? = null

    private var currentGoalInitCount: Float? = null

    private var currentGoalStartDate: String? = null

    private var currentGoalEndDate: String? = null

    // The values of currentSelectType. onBackPressed maps each one to a string in
    // "extra_plan_target_type", and any value it does not list explicitly gets the progress
    // result.
    companion object {
        //无目标
        const val TYPE_SELECT_TARGET_NONE = 0

        //设定倒计时日期
        const val TYPE_SELECT_COUNTDOWN_DATE = 1

        //已设定定量计划
        const val TYPE_SELECT_PROGRESS_COUNT_FIXED = 2

        //已设定非定量计划
        const val TYPE_SELECT_PROGRESS_COUNT_FLEXIBLE = 3

        //已设定进度/挑战
        const val TYPE_SELECT_TARGET_CHALLENGE = 4

        /**
         * Must be launched for a result. The caller reads the chosen target from the extras that
         * onBackPressed sets on RESULT_OK.
         */
        fun start(activity: Activity, info: PlanInfo, reqCode: Int) {
            val intent = Intent(activity, PlanTargetCountActivity::class.java)
            intent.putExtra("extra_plan", info)
            activity.startActivityForResult(intent, reqCode)
        }

    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_plan_set_countdown
    }

    // Wires every click handler. onCreate calls it after the saved target is shown, so the
    // handlers start from the restored currentSelectType.
    fun initListener() {

        // Edits the total count. The dialog opens with the cached value, for example 1000.0 when
        // the plan has none.
        fl_count.setOnClickListener {
            val singleLineEditDialog = SingleLineEditDialog(
                title = ContextProvider.getGlobalApplication().getString(R.string.total_target_quantity),
                hint = ContextProvider.getGlobalApplication().getString(R.string.plancountdownactivity_please_enter_total_target_quantity),
                content = getCurrentTotalCount().toString()
            )
            // Whole numbers only, so a value like "1.5" cannot be typed here, unlike the challenge
            // dialogs.
            singleLineEditDialog.setInputType(InputType.TYPE_CLASS_NUMBER)
            singleLineEditDialog.setRightClickListener { _, _, editText ->
                try {
                    // toFloat throws on empty or non-numeric text. The catch below then swallows it
                    // and the dialog stays open. A zero is rejected with a toast, and the dialog
                    // also stays open.
                    if (editText.toFloat() == 0f) {
                        ToastUtils.show( this,
                            ContextProvider.getGlobalApplication().getString(R.string.plancountdownactivity_0_is_not_allowed)
                        )
                    } else {
                        currentTotalCount = editText.toFloat()
                        setSelect(TYPE_SELECT_PROGRESS_COUNT_FIXED)
                        tv_count.text = editText
                        singleLineEditDialog.dismiss()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            singleLineEditDialog.show(supportFragmentManager, "set_count")
        }

        // Edits the amount counted per clock-in. It follows the same flow as the total count
        // dialog: zero gets a toast and bad text is swallowed, and in both cases the dialog stays
        // open.
        ll_per_count.setOnClickListener {
            val singleLineEditDialog = SingleLineEditDialog(
                title = ContextProvider.getGlobalApplication().getString(R.string.plancountdownactivity_clock_in_fixed_quantity),
                hint = ContextProvider.getGlobalApplication().getString(R.string.plancountdownactivity_please_enter_fixed_punch_in_quantity),
                content = getCurrentPerCount().toString()
            )
            singleLineEditDialog.setInputType(InputType.TYPE_CLASS_NUMBER)
            singleLineEditDialog.setRightClickListener { _, _, editText ->
                try {
                    if (editText.toFloat() == 0f) {
                        ToastUtils.show( this,
                            ContextProvider.getGlobalApplication().getString(R.string.plancountdownactivity_0_is_not_allowed)
                        )
                    } else {
                        // Entering a per-clock amount also forces the fixed-count type, even when
                        // flexible was selected.
                        currentPerCount = editText.toFloat()
                        setSelect(TYPE_SELECT_PROGRESS_COUNT_FIXED)
                        tv_per_count.text = editText
                        singleLineEditDialog.dismiss()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            singleLineEditDialog.show(supportFragmentManager, "set_per_count")
        }


        // Clears the shown countdown date and drops the selection to none. The date stored in
        // planInfo is left as is, so the picker still opens at it next time.
        fl_date_clear.setOnClickListener {
            ic_arrow.visibility = View.VISIBLE
            fl_date_clear.visibility = View.GONE
            tv_time.text = ""
            setSelect(TYPE_SELECT_TARGET_NONE)
        }

        // Shared by fl_count_down and cb_select_countdown_date. The countdown type is selected
        // only when a date is actually picked, so cancelling the picker leaves the current
        // selection unchanged.
        val onClickListener = View.OnClickListener {
            val limit = PickDateDialog.Companion.Limit()
            limit.setAfter()
            PickDateDialog.show(
                supportFragmentManager,
                planInfo?.attributes?.countdownDate,
                limit,
                object : PickDateDialog.OnSelectedListener {
                    override fun onSelected(select: String) {
                        tv_time.text = select
                        ic_arrow.visibility = View.GONE
                        fl_date_clear.visibility = View.VISIBLE
                        setSelect(TYPE_SELECT_COUNTDOWN_DATE)
                    }
                }
            )
        }

        fl_count_down.setOnClickListener(onClickListener)

        iv_back.setOnClickListener {
            onBackPressed()
        }

        // Toggles the count target. If either progress type is active, it clears to none.
        // Otherwise it refreshes both count texts from the caches and selects the fixed type by
        // default.
        cb_select_target_count.setOnClickListener {
            if (currentSelectType == TYPE_SELECT_PROGRESS_COUNT_FIXED
                || currentSelectType == TYPE_SELECT_PROGRESS_COUNT_FLEXIBLE
            ) {
                setSelect(TYPE_SELECT_TARGET_NONE)
            } else {
                tv_count.text = getCurrentTotalCount().toString()
                tv_per_count.text = getCurrentPerCount().toString()
                setSelect(TYPE_SELECT_PROGRESS_COUNT_FIXED)
            }
        }

        // Turns off only from the fixed type. From flexible or any other type, it switches to
        // fixed.
        cb_select_target_per_count.setOnClickListener {
            if (currentSelectType == TYPE_SELECT_PROGRESS_COUNT_FIXED) {
                setSelect(TYPE_SELECT_TARGET_NONE)
            } else {
                tv_per_count.text = getCurrentPerCount().toString()
                setSelect(TYPE_SELECT_PROGRESS_COUNT_FIXED)
            }
        }

        // Flexible counting is refused while one-click clock-in is enabled on the plan. Otherwise
        // it toggles between flexible and none.
        cb_select_target_random_count.setOnClickListener {
            if (planInfo?.attributes?.quickClockinEnabled == true) {
                ToastUtils.show( this,
                    ContextProvider.getGlobalApplication().getString(R.string.plancountdownactivity_you_have_set_one_click_clock_in__you_can_t_select_this_item)
                )
            } else {
                if (currentSelectType == TYPE_SELECT_PROGRESS_COUNT_FLEXIBLE) {
                    setSelect(TYPE_SELECT_TARGET_NONE)
                } else {
                    setSelect(TYPE_SELECT_PROGRESS_COUNT_FLEXIBLE)
                }
            }
        }

        // When not active, it does not select directly. It opens the date picker through
        // fl_count_down, and the selection happens only in onSelected.
        cb_select_countdown_date.setOnClickListener {
            if (currentSelectType == TYPE_SELECT_COUNTDOWN_DATE) {
                setSelect(TYPE_SELECT_TARGET_NONE)
            } else {
                fl_count_down.callOnClick()
            }
        }
        
        // Offers the five frequency options in index order 0 to 4. Each option is a text and
        // action pair built by getProgressFrequentUnit.
        fl_frequent.setOnClickListener{
            SimpleOptionSheetDialog(mutableListOf(
                getProgressFrequentUnit(0),
                getProgressFrequentUnit(1),
                getProgressFrequentUnit(2),
                getProgressFrequentUnit(3),
                getProgressFrequentUnit(4))
            ).show(supportFragmentManager, "tag_pick_progress_frequent")
        }

        // Toggles the challenge goal. When turning it on, it first fills all six challenge fields
        // from the caches, which loads defaults for any value the plan lacks.
        cb_select_target_challenge.setOnClickListener {
            if (currentSelectType == TYPE_SELECT_TARGET_CHALLENGE) {
                setSelect(TYPE_SELECT_TARGET_NONE)
            } else {
                tv_challenge_value.text = getCurrentTargetChallengeCount().toString()
                tv_initial_value.text = getCurrentTargetInitCount().toString()
                tv_challenge_title.text = getCurrentGoalTitle()
                tv_challenge_unit.text = getCurrentGoalUnit()
                tv_target_date.text = getCurrentGoalEndDate()
                tv_start_date.text = getCurrentGoalStartDate()
                setSelect(TYPE_SELECT_TARGET_CHALLENGE)
            }
        }

        // No input type is set here, so any text can be typed. toFloat then decides whether it is
        // accepted.
        fl_target_challenge.setOnClickListener{
            val singleLineEditDialog = SingleLineEditDialog(
                title = "目标值",
                hint = "请输入目标值",
                content = getCurrentTargetChallengeCount().toString())

            singleLineEditDialog.setRightClickListener { _, _, editText ->
                try {
                    // toFloat accepts decimals. Invalid text shows a toast and keeps the dialog
                    // open.
                    currentGoalTargetCount = editText.toFloat()
                    tv_challenge_value.text = editText
                    singleLineEditDialog.dismiss()
                    tv_challenge_result.text = getCurrentGoalDesc()
                } catch (e: Exception){
                    ToastUtils.show( this, "只支持数字和小数点输入")
                    e.printStackTrace()
                }

            }
            singleLineEditDialog.show(supportFragmentManager, "set_challenge_value")
        }

        // Edits the starting value of the challenge. It uses the same parse, toast and stay-open
        // flow as the target value dialog.
        fl_target_initial.setOnClickListener{
            val singleLineEditDialog = SingleLineEditDialog(
                title = "初始值",
                hint = "请输入初始值",
                content = getCurrentTargetInitCount().toString())
            singleLineEditDialog.setRightClickListener { _, _, editText ->
                try {
                    currentGoalInitCount = editText.toFloat()
                    tv_initial_value.text = editText
                    singleLineEditDialog.dismiss()
                    tv_challenge_result.text = getCurrentGoalDesc()
                } catch (e: Exception){
                    ToastUtils.show( this, "只支持数字和小数点输入")
                    e.printStackTrace()
                }

            }
            singleLineEditDialog.show(supportFragmentManager, "set_initial_value")
        }

        // Any text is accepted for the title, including empty text. It is stored as typed and then
        // shown in the description.
        fl_challenge_title.setOnClickListener {
            val singleLineEditDialog = SingleLineEditDialog(
                title = "挑战项目",
                hint = "请输入挑战项目",
                content = getCurrentGoalTitle())
            singleLineEditDialog.setRightClickListener { _, _, editText ->
                currentGoalTitle = editText
                tv_challenge_title.text = editText
                singleLineEditDialog.dismiss()
                tv_challenge_result.text = getCurrentGoalDesc()
            }
            singleLineEditDialog.show(supportFragmentManager, "set_goal_title")
        }

        // Same flow as the title dialog, applied to the unit.
        fl_challenge_unit.setOnClickListener {
            val singleLineEditDialog = SingleLineEditDialog(
                title = "单位",
                hint = "请输入单位",
                content = getCurrentGoalUnit())
            singleLineEditDialog.setRightClickListener { _, _, editText ->
                currentGoalUnit = editText
                tv_challenge_unit.text = editText
                singleLineEditDialog.dismiss()
                tv_challenge_result.text = getCurrentGoalDesc()
            }
            singleLineEditDialog.show(supportFragmentManager, "set_goal_unit")
        }

        // Sets the challenge end date, using the same Limit setup as the countdown picker. The
        // picker opens at the cached end date.
        fl_target_date.setOnClickListener {
            val limit = PickDateDialog.Companion.Limit()
            limit.setAfter()
            PickDateDialog.show(
                supportFragmentManager,
                getCurrentGoalEndDate(),
                limit,
                object : PickDateDialog.OnSelectedListener {
                    override fun onSelected(select: String) {
                        currentGoalEndDate = select
                        tv_target_date.text = select
                        tv_challenge_result.text = getCurrentGoalDesc()
                    }
                }
            )
        }

        // The start date picker gets a null limit, unlike the end date picker.
        fl_start_date.setOnClickListener{
            PickDateDialog.show(
                supportFragmentManager,
                getCurrentGoalStartDate(),
                null,
                object : PickDateDialog.OnSelectedListener {
                    override fun onSelected(select: String) {
                        currentGoalStartDate = select
                        tv_start_date.text = select
                        tv_challenge_result.text = getCurrentGoalDesc()
                    }
                })
        }

    }

    // Built as days between start and end, then "天", the title, target minus initial, and the
    // unit. For example, 30 days, title "Run", target 100 and initial 20 give "30天Run80.0km" when
    // the unit is "km". Float.toString supplies the ".0".
    private fun getCurrentGoalDesc(): String {
        return (DateUtils.getDaysBetween(getCurrentGoalStartDate(), getCurrentGoalEndDate())).toString() +"天" + getCurrentGoalTitle() + (getCurrentTargetChallengeCount() - getCurrentTargetInitCount()).toString() + getCurrentGoalUnit()
    }

    // Returns the cache, or else loads the plan's totalCount once. If that is null, it stores 1000
    // so later reads and the result agree.
    private fun getCurrentTotalCount(): Float {
        if (currentTotalCount != null) {
            return currentTotalCount!!
        } else {
            currentTotalCount = planInfo?.attributes?.planTargetCount?.totalCount
            if (currentTotalCount == null) {
                currentTotalCount = 1000f
            }
            return currentTotalCount!!
        }
    }

    /**
     * 获取一次打卡的值
     */
    private fun getCurrentPerCount(): Float {
        // Unlike the other getters, a stored per-clock value of 0 is also treated as missing and
        // replaced by 10.
        if (currentPerCount != null) {
            return currentPerCount!!
        } else {
            currentPerCount = planInfo?.attributes?.planTargetCount?.countPerClock
            if (currentPerCount == null || currentPerCount!! == 0f) {
                currentPerCount = 10f
            }
            return currentPerCount!!
        }
    }

    // Falls back to 120 when the plan has no goal or no total count. The value is cached, so later
    // calls return the same number.
    private fun getCurrentTargetChallengeCount(): Float {
        if (currentGoalTargetCount != null) {
            return currentGoalTargetCount!!
        } else {
            currentGoalTargetCount = planInfo?.attributes?.planGoal?.totalCount
            if (currentGoalTargetCount == null) {
                currentGoalTargetCount = 120f
            }
            return currentGoalTargetCount!!
        }
    }

    // Falls back to 160 when the plan has no goal or no from count. The value is cached like the
    // target.
    private fun getCurrentTargetInitCount(): Float {
        if (currentGoalInitCount != null) {
            return currentGoalInitCount!!
        } else {
            currentGoalInitCount = planInfo?.attributes?.planGoal?.fromCount
            if (currentGoalInitCount == null) {
                currentGoalInitCount = 160f
            }
            return currentGoalInitCount!!
        }
    }

    // Pairs the option text with an action. The action shows the text and stores the index t, so
    // the index saved in the result is the position picked in the sheet.
    private fun getProgressFrequentUnit(t: Int): Pair<String, () -> Unit> {
        val text = getProgressFrequentText(t)
        return Pair(text) {
            tv_frequent.text = text
            currentProgressFrequencyType = t
        }
    }

    // Index 0 and any value outside 1 to 4 both map to the "not set" text.
    private fun getProgressFrequentText(t: Int): String {
        return when (t) {
            1 -> getString(R.string.every_day)
            2 -> getString(R.string.weekly)
            3 -> getString(R.string.monthly)
            4 -> getString(R.string.yearly)
            else -> getString(R.string.plan_setting_not)
        }
    }

    // Defaults to 0 when neither the sheet nor the plan supplied a frequency. It is read only when
    // building a progress result.
    private fun getCurrentProgressFrequencyType(): Int {
        if (currentProgressFrequencyType != null) {
            return currentProgressFrequencyType!!
        } else {
            currentProgressFrequencyType = planInfo?.attributes?.planTargetCount?.frequencyType
            if (currentProgressFrequencyType == null) {
                currentProgressFrequencyType = 0
            }
            return currentProgressFrequencyType!!
        }
    }

    // Falls back to PlanGoal.DEFAULT_GOAL_TITLE. An empty title set through the dialog is not
    // null, so it is kept.
    private fun getCurrentGoalTitle(): String {
        if (currentGoalTitle != null) {
            return currentGoalTitle!!
        } else {
            currentGoalTitle = planInfo?.attributes?.planGoal?.title
            if (currentGoalTitle == null) {
                currentGoalTitle = PlanGoal.DEFAULT_GOAL_TITLE
            }
            return currentGoalTitle!!
        }
    }

    // Defaults to today's date from DateUtils when the plan's goal has no start date.
    private fun getCurrentGoalStartDate(): String {
        if (currentGoalStartDate != null) {
            return currentGoalStartDate!!
        } else {
            currentGoalStartDate = planInfo?.attributes?.planGoal?.startDate
            if (currentGoalStartDate == null) {
                currentGoalStartDate = DateUtils.getToday()
            }
            return currentGoalStartDate!!
        }
    }

    // Defaults to DateUtils.getFutureDate(99) when the plan's goal has no end date.
    private fun getCurrentGoalEndDate(): String {
        if (currentGoalEndDate != null) {
            return currentGoalEndDate!!
        } else {
            currentGoalEndDate = planInfo?.attributes?.planGoal?.endDate
            if (currentGoalEndDate == null) {
                currentGoalEndDate = DateUtils.getFutureDate(99)
            }
            return currentGoalEndDate!!
        }
    }

    // Falls back to PlanGoal.DEFAULT_GOAL_UNIT when the plan's goal has no unit.
    private fun getCurrentGoalUnit(): String {
        if (currentGoalUnit != null) {
            return currentGoalUnit!!
        } else {
            currentGoalUnit = planInfo?.attributes?.planGoal?.unit
            if (currentGoalUnit == null) {
                currentGoalUnit = PlanGoal.DEFAULT_GOAL_UNIT
            }
            return currentGoalUnit!!
        }
    }

    // Back is the only exit that sets a result, and it always uses RESULT_OK. The extras carry
    // only the data for the active type.
    override fun onBackPressed() {
        val intent = Intent()
        when (currentSelectType) {
            TYPE_SELECT_TARGET_NONE -> {
                intent.putExtra("extra_plan_target_type", "extra_plan_target_none")
            }
            TYPE_SELECT_COUNTDOWN_DATE -> {
                intent.putExtra("extra_plan_target_type", "extra_plan_target_type_count_down_date")
                // Takes the date from the label, which is the last picked or restored value.
                intent.putExtra("extra_plan_count_down_date", tv_time.text)
            }
            TYPE_SELECT_TARGET_CHALLENGE -> {
                intent.putExtra("extra_plan_target_type", "extra_plan_target_type_goal")
                // Updates the plan's existing goal object when there is one, so fields not set
                // here keep their values. Otherwise it starts from a new PlanGoal.
                var goal = planInfo?.attributes?.planGoal ?: PlanGoal()
                goal.totalCount = getCurrentTargetChallengeCount()
                goal.fromCount = getCurrentTargetInitCount()
                goal.title = getCurrentGoalTitle()
                goal.unit = getCurrentGoalUnit()
                goal.startDate = getCurrentGoalStartDate()
                goal.endDate = getCurrentGoalEndDate()
                intent.putExtra("extra_plan_goal", goal)
            }
            else -> {
                // Reached for both fixed and flexible types, and for any value not handled by the
                // branches above.
                intent.putExtra("extra_plan_target_type", "extra_plan_target_type_progress")

                var planTargetCount = planInfo?.attributes?.planTargetCount ?: PlanTargetCount()
                planTargetCount.totalCount = getCurrentTotalCount()

                // countType 1 means fixed and 2 means flexible, matching how onCreate reads
                // countType back. Only the fixed type writes countPerClock.
                if (currentSelectType == TYPE_SELECT_PROGRESS_COUNT_FIXED) {
                    planTargetCount.countType = 1
                    planTargetCount.countPerClock = getCurrentPerCount()
                } else {
                    planTargetCount.countType = 2
                }

                planTargetCount.frequencyType = getCurrentProgressFrequencyType()

                intent.putExtra("extra_plan_target_count", planTargetCount)
            }
        }
        // The result must be set before finish for the caller to receive it.
        setResult(RESULT_OK, intent)
        finish()
        super.onBackPressed()
    }

    // Restores the saved target in a fixed order: countdown date, then count target, then goal.
    // Each later block overwrites currentSelectType, so a plan with both a count and a goal opens
    // with the challenge selected.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        planInfo?.let {
            it.attributes?.let {
                if (!TextUtils.isEmpty(it.countdownDate)) {
                    currentSelectType = TYPE_SELECT_COUNTDOWN_DATE
                    updateSelectView()
                    ic_arrow.visibility = View.GONE
                    fl_date_clear.visibility = View.VISIBLE
                    tv_time.text = it.countdownDate
                }

                // When countType is neither 1 nor 2, currentSelectType keeps its earlier value,
                // but updateSelectView still runs.
                it.planTargetCount?.let { count ->
                    tv_count.text = count.totalCount.toString()
                    tv_frequent.text = getProgressFrequentText(count.frequencyType!!)
                    if (count.countType == 1) {
                        currentSelectType = TYPE_SELECT_PROGRESS_COUNT_FIXED
                        tv_per_count.text = count.countPerClock.toString()
                    } else if(count.countType == 2){
                        currentSelectType = TYPE_SELECT_PROGRESS_COUNT_FLEXIBLE
                    }
                    updateSelectView()
                }

                it.planGoal?.let { goal ->
                    tv_challenge_title.text = goal.title
                    tv_challenge_value.text = goal.totalCount.toString()
                    tv_initial_value.text = goal.fromCount.toString()
                    tv_challenge_unit.text = goal.unit
                    tv_target_date.text = goal.endDate
                    tv_start_date.text = goal.startDate
                    // The description comes from the stored goal here, while edits rebuild it with
                    // getCurrentGoalDesc.
                    tv_challenge_result.text = goal.desc

                    currentSelectType = TYPE_SELECT_TARGET_CHALLENGE
                    updateSelectView()
                }
            }
        }

        tv_titlebar_text.text = ContextProvider.getGlobalApplication().getString(R.string.target_setting)
        // Listeners are attached only after the restore above, so no handler runs during setup.
        initListener()
    }

    // The only path that should change currentSelectType once the screen is running, because it
    // keeps the view in step.
    fun setSelect(type: Int) {
        currentSelectType = type
        updateSelectView()
    }

    // Clears all five selection marks first, then sets those for the current type. For
    // TYPE_SELECT_TARGET_NONE no branch matches, so the marks stay cleared and the section
    // visibility is left as it was.
    fun updateSelectView() {
        cb_select_countdown_date.isSelected = false
        cb_select_target_count.isSelected = false
        cb_select_target_per_count.isSelected = false
        cb_select_target_random_count.isSelected = false
        cb_select_target_challenge.isSelected = false
        when (currentSelectType) {
            TYPE_SELECT_COUNTDOWN_DATE -> {
                cb_select_countdown_date.isSelected = true
                ll_target_count.visibility = View.GONE
                fl_count_down.visibility = View.VISIBLE
                ll_target_challenge.visibility = View.GONE
            }
            // The fixed type marks both the total and per-count options, and the flexible type
            // marks the total and random options. This is how the two progress types share the
            // count section.
            TYPE_SELECT_PROGRESS_COUNT_FIXED -> {
                cb_select_target_count.isSelected = true
                cb_select_target_per_count.isSelected = true
                ll_target_count.visibility = View.VISIBLE
                fl_count_down.visibility = View.GONE
                ll_target_challenge.visibility = View.GONE
            }
            TYPE_SELECT_PROGRESS_COUNT_FLEXIBLE -> {
                cb_select_target_count.isSelected = true
                cb_select_target_random_count.isSelected = true
                ll_target_count.visibility = View.VISIBLE
                fl_count_down.visibility = View.GONE
                ll_target_challenge.visibility = View.GONE
            }
            TYPE_SELECT_TARGET_CHALLENGE -> {
                cb_select_target_challenge.isSelected = true
                ll_target_count.visibility = View.GONE
                fl_count_down.visibility = View.GONE
                ll_target_challenge.visibility = View.VISIBLE
            }
        }
    }
}
