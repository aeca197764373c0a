/*
 * Runs one screen that both creates a new plan and edits an existing one, depending on the
 * extra_plan_edit flag in the launching intent. onCreate fills the working PlanInfo from the
 * intent, binds the views, and subscribes to the view model. Settings screens opened from here
 * return through onActivityResult and write their values into planInfo.attributes or
 * planInfo.reward. The finish button collects the name, frequency, category and points from the
 * views, checks them, shows a loading indicator and hands planInfo with a PlanExt to the view
 * model. The createLd or editLd observer then hides the loading indicator, runs follow-up calls
 * and closes the screen with RESULT_OK.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.REQUEST_CODE_BEIZHU_SETTING
import com.raldato.plan.REQUEST_CODE_CLOCKIN_SETTING
import com.raldato.plan.REQUEST_CODE_COUNT_DOWN
import com.raldato.plan.REQUEST_CODE_CREATE
import com.raldato.plan.REQUEST_CODE_CREATE_SUCCESS
import com.raldato.plan.REQUEST_CODE_REMIND
import com.raldato.plan.REQUEST_CODE_SET_REWARD
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.ClockTimeLimit
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.PlanExt
import com.raldato.plan.data.bean.PlanGoal
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanInfoAttributes
import com.raldato.plan.data.bean.PlanTargetCount
import com.raldato.plan.data.bean.RewardInfo
import com.raldato.plan.data.bean.TaRemind
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.data.state.PlanState
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.dialog.SwitchPlanIconDialog
import com.raldato.plan.ui.widget.PlanAccumulatePointsView
import com.raldato.plan.ui.widget.PlanCategoryOptionView
import com.raldato.plan.ui.widget.PlanOptionView
import com.raldato.plan.utils.CalenderRemindUtils
import com.raldato.plan.utils.PlanCreator
import com.raldato.plan.utils.PlanUtils
import com.raldato.plan.utils.SkinUtils
import com.raldato.plan.vm.CreatePlanActivityVM
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.view.dialog.LoadingMaker
import java.util.ArrayList

class CreatePlanActivity : CommonVmActivity<CreatePlanActivityVM>() {
    /**
     * Set only in editPlan when the typed name differs from the stored title, and never reset. The
     * editLd observer reads it after a successful save to decide whether modifyRemindName runs.
     */
    var modifyName = false
    /**
     * Becomes true only when the reward screen returns a RewardInfo whose content differs from the
     * current one. After a successful create or edit, the observers then call addUpdateReward.
     */
    private var rewardUpdate = false

    /**
     * Working copy that every init step and result handler reads and mutates. initData replaces it
     * from the intent, so it must run before anything else touches it.
     */
    private var planInfo = PlanInfo()
    /**
     * Null when the intent carries no extension, as in both start() overloads. Saving then builds
     * a new PlanExt; when present, the same instance is filled in and sent.
     */
    private val planExt: PlanExt? by lazy {
        intent.getSerializableExtra("extra_plan_ext") as? PlanExt
    }
    /**
     * The three flags below are set by the companion start methods from the plan type: company
     * plans hide the category and show points, and supervise plans show the reward row. Any other
     * type gets these defaults.
     */
    private val showReward: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_SHOW_REWARD, false)
    }

    private val showCategory: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_SHOW_CATEGORY, true)
    }

    private val showAccumulatePoints: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_SHOW_ACCUMU_POINT, false)
    }

    /**
     * True only for startEdit and startEditForResult. It decides whether initData stamps a new id
     * and whether the finish button calls editPlan or createPlan.
     */
    private val planEdit: Boolean by lazy {
        intent.getBooleanExtra("extra_plan_edit", false)
    }
    /**
     * Position i in this list is bit i of a fixed-weekday frequency mask. initFrequency overwrites
     * defaultSelect from a stored mask. When there is no stored mask, all seven stay selected,
     * which getFrequency encodes as 1+2+4+8+16+32+64 = 127.
     */
    private val weekDayList = arrayListOf(
        PlanOptionView.PlanOptionItem(CalenderRemindUtils.MON, true),
        PlanOptionView.PlanOptionItem(CalenderRemindUtils.TUE, true),
        PlanOptionView.PlanOptionItem(CalenderRemindUtils.WED, true),
        PlanOptionView.PlanOptionItem(CalenderRemindUtils.THU, true),
        PlanOptionView.PlanOptionItem(CalenderRemindUtils.FRI, true),
        PlanOptionView.PlanOptionItem(CalenderRemindUtils.SAT, true),
        PlanOptionView.PlanOptionItem(CalenderRemindUtils.SUN, true)
    )

    /**
     * Reads the form into planInfo before validating, so a refused save still leaves the typed
     * title and frequency in planInfo.
     */
    private fun createPlan() {
        planInfo.title = findViewById<EditText>(R.id.et_name).text.toString()
        planInfo.frequencyType = getFrequencyType()
        planInfo.frequency = getFrequency()
        if (planInfo.title.isNullOrEmpty()) {
            ToastUtils.show(this, "标题不能为空")
            return
        }
        // Only the fixed-weekday mode with no day picked is refused here. editPlan rejects a zero
        // frequency for every mode except no-repeat (3).
        if (planInfo.frequencyType == 0 && planInfo.frequency == 0) {
            ToastUtils.show(this, "请选择打卡频次")
            return
        }
        if (planInfo.attributes == null) {
            planInfo.attributes = PlanInfoAttributes()
        }
        // Personal plans always get multiple clock-ins per day enabled at save time, replacing any
        // value returned by the clock-in settings screen.
        if (planInfo.type == PlanUtils.TYPE_PERSONAL) {
            planInfo.attributes!!.multipleTimesClockInEnabled = true
        } else if (planInfo.type == PlanUtils.TYPE_COMPANY) {
            planInfo.attributes!!.apply {
                accumulatePoints = getAccumulatePoints()
            }
        }
        // Links the extension to the plan through extPlanId, which initData generated for a new
        // plan, before both are sent.
        val planExt: PlanExt = this.planExt ?: PlanExt()
        planExt.extPlanId = planInfo.planId
        planExt.categoryId = getCategoryId()
        // The loading indicator stays up until createLd emits. initViewModel must therefore have
        // subscribed before this runs, which onCreate's order guarantees.
        LoadingMaker.showLoading(this)
        viewModel.createPlan(planInfo, planExt)
    }

    private fun getAccumulatePoints(): Int {
        return findViewById<PlanAccumulatePointsView>(R.id.plan_accumulate_point).getAccumulatePoints()
    }

    private fun getCategoryId(): Int {
        return findViewById<PlanCategoryOptionView>(R.id.plan_group_option).getSelectCategoryId()
    }

    /**
     * The result depends on the selected mode. For mode 0 it is a bitmask of the selected weekday
     * positions: picking positions 0 and 2 gives (1 shl 0) + (1 shl 2) = 5. For every other mode
     * it is the tab's typed text parsed as an integer. Missing or non-numeric text gives 0, so
     * "abc" yields 0.
     */
    private fun getFrequency(): Int {
        var ret = 0

        if (getFrequencyType() == 0) {
            findViewById<PlanOptionView>(R.id.plan_option_frequency).run {
                for (i in getListData()) {
                    ret += (1 shl i)
                }
            }

        } else {
            findViewById<PlanOptionView>(R.id.plan_option_frequency).getInputText()?.run {
                ret = toIntOrNull() ?: 0
            }
        }

        return ret
    }

    /**
     * Passes the view's lastIndex through when it is 0 to 3, matching the four tabs added in
     * initFrequency. Any other value is treated as mode 0, the fixed weekdays.
     */
    private fun getFrequencyType(): Int {
        return when (findViewById<PlanOptionView>(R.id.plan_option_frequency).lastIndex) {
            0 -> 0
            1 -> 1
            2 -> 2
            3 -> 3
            else -> 0
        }
    }

    /**
     * Called at startup and again after the notes screen returns. It either shows the saved note
     * with a heading or shows a prompt with the heading hidden. Personal and supervise plans use
     * the remarks and set-notes strings; all other types use the notice and announcement strings.
     */
    @SuppressLint("SetTextI18n")
    private fun initBeizhu() {
        if (!TextUtils.isEmpty(planInfo.attributes?.beiZhu)) {
            findViewById<TextView>(R.id.tv_set_beizhu).text = planInfo.attributes?.beiZhu
            findViewById<TextView>(R.id.tv_title_beizhu).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title_beizhu).text =
                if (planInfo.type == PlanUtils.TYPE_PERSONAL || planInfo.type == PlanUtils.TYPE_SUPERVISE) getString(R.string.plandetailview_remarks_) else getString(
                    R.string.plandetailview_notice_
                )
        } else {
            findViewById<TextView>(R.id.tv_set_beizhu).text =
                if (planInfo.type == PlanUtils.TYPE_PERSONAL || planInfo.type == PlanUtils.TYPE_SUPERVISE) getString(R.string.set_notes) else getString(
                    R.string.set_up_announcements
                )
            findViewById<TextView>(R.id.tv_title_beizhu).visibility = View.GONE
        }
    }

    /**
     * Falls back to an empty PlanInfo when the extra is missing or of another type. In create mode
     * both timestamps share one clock reading, and the id is derived from the current account uid
     * and that time. In edit mode the incoming id and times are kept unchanged.
     */
    private fun initData() {
        planInfo = intent.getSerializableExtra("extra_plan") as? PlanInfo ?: PlanInfo()
        if (!planEdit) {
            val timeStamp = System.currentTimeMillis()
            val creatorId = Sdks.account.uid
            planInfo.createTime = timeStamp
            planInfo.updateTime = timeStamp
            planInfo.planId = PlanCreator.generateId(creatorId, timeStamp)
            planInfo.creatorId = creatorId
        }
    }

    /**
     * Decodes the stored frequency back into the form. With mode 0 and mask 5, positions 0 and 2
     * become the only defaults. Modes 1 and 2 put the stored count into both input tabs as their
     * initial text.
     */
    private fun initFrequency() {
        var timesData: String? = null
        if (planInfo.frequencyType == 0 && planInfo.frequency != 0) {
            val frequency = planInfo.frequency
            for (index in 0..6) {
                weekDayList[index].defaultSelect = frequency and (1 shl index) != 0
            }
        } else if (planInfo.frequencyType == 1) {
            timesData = planInfo.frequency.toString()
        } else if (planInfo.frequencyType == 2) {
            timesData = planInfo.frequency.toString()
        }
        // The order of these four add calls defines the tab indices: 0 fixed weekdays, 1 per week,
        // 2 per month, 3 no repeat. getFrequencyType and the when block below rely on that order.
        findViewById<PlanOptionView>(R.id.plan_option_frequency).apply {
            setTitle(getString(R.string.clock_in_frequency))
            addListData(getString(R.string.fixed), weekDayList, true)
            addInputData(
                getString(R.string.by_week), getString(R.string.input_times_week), timesData
            )
            addInputData(
                getString(R.string.by_monthly), getString(R.string.input_times_month), timesData
            )
            addData(getString(R.string.no_repeat))
            notifyChanged()
        }
        // Restores the saved mode's tab. Any frequencyType outside 0 to 3 leaves the view's
        // default selection.
        when (planInfo.frequencyType) {
            0 -> findViewById<PlanOptionView>(R.id.plan_option_frequency).setSelectedTab(0)
            1 -> findViewById<PlanOptionView>(R.id.plan_option_frequency).setSelectedTab(1)
            2 -> findViewById<PlanOptionView>(R.id.plan_option_frequency).setSelectedTab(
                2
            )
            3 -> findViewById<PlanOptionView>(R.id.plan_option_frequency).setSelectedTab(3)
        }
    }

    /**
     * The category list arrives through LiveData and may fill the view after the selection below
     * is set. The selected id is looked up through PlanState.getCategory and becomes 0 when no
     * category matches.
     */
    private fun initGroups() {
        PlanState.planCategoryLd().observe(this) {
            findViewById<PlanCategoryOptionView>(R.id.plan_group_option).setData(it)
        }
        val categoryId = planExt?.categoryId ?: planInfo.clockinTime
        val categoryIndex = PlanState.getCategory(categoryId)?.id ?: 0
        findViewById<PlanCategoryOptionView>(R.id.plan_group_option).setSelectGroupId(categoryIndex)
    }

    /**
     * Only loads the value when the points row is shown. A plan without a stored value starts at
     * 1.
     */
    private fun initPlanAccumulatePoints(){
        if (showAccumulatePoints){
            findViewById<PlanAccumulatePointsView>(R.id.plan_accumulate_point).apply {
                setAccumulatePoints(planInfo.attributes?.accumulatePoints ?: 1)
            }
        }
    }

    /**
     * Binds static content and all click handlers. It also normalises assetId so the icon lookup
     * and the saved plan agree on a value.
     */
    private fun initView() {
        if (planEdit) {
            findViewById<TextView>(R.id.tv_plan_title).text = getString(R.string.edit_plan)
        } else {
            findViewById<TextView>(R.id.tv_plan_title).text = getString(R.string.new_plan)
        }
        if (planInfo.assetId.isNullOrEmpty()) {
            planInfo.assetId = "2"
        }
        // A non-numeric assetId also resolves to asset 2. With no asset or colour scheme found,
        // null background and url values are passed on.
        val asset = HomeState.assetMap[planInfo.assetId?.toIntOrNull() ?: 2]
        val scheme = asset?.let { HomeState.colorMap[it.colorscheme] }
        findViewById<FrameLayout>(R.id.fl_icon).background = PlanUtils.getDrawable(scheme?.background, 36)
        ImageLoadUtils.loadImage(findViewById<ImageView>(R.id.iv_icon), asset?.url)
        findViewById<EditText>(R.id.et_name).setText(planInfo.title)

        findViewById<PlanCategoryOptionView>(R.id.plan_group_option).setVisibility(
            if (showCategory) View.VISIBLE else View.GONE
        )

        findViewById<PlanAccumulatePointsView>(R.id.plan_accumulate_point).setVisibility(
            if (showAccumulatePoints) View.VISIBLE else View.GONE
        )

        // Runs only for a plan the current user does not execute. Otherwise the reward row keeps
        // whatever visibility the layout gives it.
        if (showReward && !planInfo.iAmExecutor()) {
            findViewById<TextView>(R.id.tv_reward_setting).visibility =
                if (showReward) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.ll_reward).visibility =
                if (showReward) View.VISIBLE else View.GONE
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        // The reminder screen needs a plan name. The typed name is copied into planInfo only while
        // the stored title is empty, so in edit mode the stored title is passed even if the field
        // was changed.
        findViewById<LinearLayout>(R.id.ll_remind).setOnClickListener {
            if (TextUtils.isEmpty(planInfo.title)) {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_name).text.toString())) {
                    ToastUtils.show(this, "还没有设置计划名称")
                    return@setOnClickListener
                }
                planInfo.title =
                    findViewById<EditText>(R.id.et_name).text.toString()
            }
            RemindTimeActivity.start(this, planInfo, REQUEST_CODE_REMIND)
        }
        findViewById<LinearLayout>(R.id.ll_reward).setOnClickListener {
            RewardSettingActivity.start(
                this, planInfo, REQUEST_CODE_SET_REWARD
            )
        }

        // Chooses the save path by mode. Both paths validate the form and show the loading
        // indicator only when validation passes.
        findViewById<FrameLayout>(R.id.tv_finish).setOnClickListener {
            if (planEdit) {
                editPlan()
            } else {
                createPlan()
            }
        }
        findViewById<FrameLayout>(R.id.fl_switch).setOnClickListener {
            showSwitchIconDialog()
        }
        // The clock-in, notes and countdown screens each receive the current planInfo and report
        // back through onActivityResult under their own request code.
        findViewById<LinearLayout>(R.id.ll_clockin_setting)
            .setOnClickListener {
                ClockSettingActivity.start(this, planInfo, REQUEST_CODE_CLOCKIN_SETTING)
            }
        findViewById<LinearLayout>(R.id.ll_beizhu).setOnClickListener {
            EditPlanBeizhuActivity.start(this, planInfo, REQUEST_CODE_BEIZHU_SETTING)
        }
        findViewById<LinearLayout>(R.id.ll_count_down).setOnClickListener {
            PlanTargetCountActivity.start(this, planInfo, REQUEST_CODE_COUNT_DOWN)
        }
        findViewById<ImageView>(R.id.iv_count_down).setColorFilter(
            SkinUtils.getColorCompat(this, R.color.colorPrimary))
        findViewById<ImageView>(R.id.iv_more_beizhu).setColorFilter(
            SkinUtils.getColorCompat(this, R.color.colorPrimary))
        findViewById<ImageView>(R.id.iv_more_clock_setting).setColorFilter(
            SkinUtils.getColorCompat(this, R.color.colorPrimary))
        findViewById<ImageView>(R.id.iv_more_remind).setColorFilter(
            SkinUtils.getColorCompat(this, R.color.colorPrimary))
        findViewById<ImageView>(R.id.iv_more_countdown).setColorFilter(
            SkinUtils.getColorCompat(this, R.color.colorPrimary))
    }

    /**
     * Wires the save results and reminder data. The create and edit observers are what hide the
     * loading indicator shown by createPlan and editPlan.
     */
    private fun initViewModel() {
        viewModel.createLd().observe(this) {
            LoadingMaker.hideLoading()
            if (it) {
                // Follow-up calls run only after the plan save has succeeded, and
                // setResult(RESULT_OK) lets the caller refresh.
                if (rewardUpdate) {
                    viewModel.addUpdateReward(planInfo)
                }
                // Only shared and supervise plans open the success screen after creation; other
                // types just close.
                if (planInfo.type == PlanUtils.TYPE_SHARED || planInfo.type == PlanUtils.TYPE_SUPERVISE) {
                    PlanCreateSuccessActivity.start(this, planInfo)
                }
                setResult(RESULT_OK)
                finish()
            } else {
                ToastUtils.show(this, "创建失败")
            }
        }
        viewModel.editLd().observe(this) {
            LoadingMaker.hideLoading()
            if (it) {
                if (modifyName) {
                    viewModel.modifyRemindName(planInfo)
                }
                if (rewardUpdate) {
                    viewModel.addUpdateReward(planInfo)
                }
                setResult(RESULT_OK)
                finish()
            } else {
                ToastUtils.show(this, "保存失败")
            }
        }
        // A count of zero or less leaves the layout's default reminder text in place.
        viewModel.remindCountLd().observe(this) {
            if (it > 0) {
                findViewById<TextView>(R.id.tv_remind).text =
                    getString(R.string.plan_remind_time, it)
            }
        }
        viewModel.remindAddLd().observe(this) {
            viewModel.addCreatePlanRemind(it)
        }
        // In create mode the id comes from initData, so reminders are loaded for both new and
        // edited plans. This requires initData to run first.
        planInfo.planId?.run {
            viewModel.loadRemind(this)
        }
    }

    /**
     * Stores the chosen entry's key as a string in assetId, the same form initView parses back
     * with toIntOrNull. It repaints the background and icon immediately and closes the dialog.
     */
    private fun showSwitchIconDialog() {
        val dlg = SwitchPlanIconDialog()
        dlg.setIconSelectedListener {
            planInfo.assetId = it.key.toString()
            val scheme = HomeState.colorMap[it.value.colorscheme]
            findViewById<FrameLayout>(R.id.fl_icon).background = PlanUtils.getDrawable(scheme?.background, 36)
            ImageLoadUtils.loadImage(findViewById<ImageView>(R.id.iv_icon), it.value.url)
            dlg.dismissAllowingStateLoss()
        }
        dlg.show(supportFragmentManager, "SwitchPlanIconDialog")
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_create_plan
    }

    override fun getViewModelClass(): Class<CreatePlanActivityVM> {
        return CreatePlanActivityVM::class.java
    }

    /**
     * Every branch requires RESULT_OK, so a cancelled sub-screen changes nothing. Attributes are
     * created on demand before any write.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CREATE_SUCCESS && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        } else if (requestCode == REQUEST_CODE_CLOCKIN_SETTING && resultCode == RESULT_OK) {
            val clockinSetText = data?.getStringExtra("extra_clockin_set_text")
            val cloudBackup = data?.getBooleanExtra("extra_cloud_backup", false)
            val multipleTimesClockInEnabled =
                data?.getBooleanExtra("extra_multiple_time_clock", false)
            val quickClockinEnabled = data?.getBooleanExtra("extra_quick_clock", false)
            val kickDays = data?.getIntExtra("extra_kick_days", 0)
            val forcePic = data?.getBooleanExtra("extra_force_pic", false)
            val onlyCamera = data?.getBooleanExtra("extra_only_camera", false)
            val additionClockinEnable = data?.getBooleanExtra("extra_enable_fix_clock", true)
            val timeClock = data?.getBooleanExtra("extra_time_clock", false)
            val clockMode = data?.getIntExtra("extra_camera_mode", 0)
            val dayStart = data?.getIntExtra("extra_day_start", 0)
            val clockTimesLimit = data?.getIntExtra("extra_day_clock_times", 0)
            val timeLimit = data?.getSerializableExtra("extra_time_limit") as ClockTimeLimit?
            if (planInfo.attributes == null) {
                planInfo.attributes = PlanInfoAttributes()
            }
            if (clockinSetText != null) {
                planInfo.attributes!!.defaultClockinText = clockinSetText
            }
            if (cloudBackup != null) {
                planInfo.attributes!!.recordUpload = cloudBackup
            }
            if (multipleTimesClockInEnabled != null) {
                planInfo.attributes!!.multipleTimesClockInEnabled =
                    multipleTimesClockInEnabled
            }
            if (quickClockinEnabled != null) {
                planInfo.attributes!!.quickClockinEnabled = quickClockinEnabled
            }
            if (kickDays != null) {
                planInfo.attributes!!.quitdays = kickDays
            }
            if (forcePic != null) {
                planInfo.attributes!!.forcePic = forcePic
            }
            if (onlyCamera != null) {
                planInfo.attributes!!.onlyCamera = onlyCamera
            }
            if (additionClockinEnable != null) {
                planInfo.attributes!!.additionClockinEnable = additionClockinEnable
            }
            if (timeClock != null) {
                planInfo.attributes!!.timeClock = timeClock
            }
            if (clockMode != null) {
                planInfo.attributes!!.cameraMode = clockMode
            }
            if (dayStart != null) {
                planInfo.attributes!!.startOfDay = dayStart
            }
            if (clockTimesLimit != null) {
                planInfo.attributes!!.clockInTimesLimit = clockTimesLimit
            }
            // Unlike the fields above, the time limit is always assigned, so a missing extra
            // clears it to null.
            planInfo.attributes!!.clockTimeLimit = timeLimit
        } else if (requestCode == REQUEST_CODE_BEIZHU_SETTING && resultCode == RESULT_OK) {
            // A null note keeps the previous one. setResult is called right away, so the caller
            // sees RESULT_OK even if the user leaves without saving.
            var beizhu: String? = null
            if (data != null) {
                beizhu = data.getStringExtra("extra_clockin_set_beizhu")
            }
            if (planInfo.attributes == null) {
                planInfo.attributes = PlanInfoAttributes()
            }
            if (beizhu != null) {
                planInfo.attributes!!.beiZhu = beizhu
            }
            initBeizhu()
            setResult(RESULT_OK)
        } else if (requestCode == REQUEST_CODE_REMIND && resultCode == RESULT_OK) {
            // Replaces the whole targeted-reminder list with the one returned by the reminder
            // screen.
            val list = data?.getSerializableExtra("extra_remind_ta_list") as ArrayList<TaRemind>
            if (planInfo.attributes == null) {
                planInfo.attributes = PlanInfoAttributes()
            }
            planInfo.attributes!!.taRemind = list
        } else if (requestCode == REQUEST_CODE_COUNT_DOWN && resultCode == RESULT_OK) {
            val targetData = data?.getStringExtra("extra_plan_target_type")
            if (planInfo.attributes == null) {
                planInfo.attributes = PlanInfoAttributes()
            }

            // The target kinds exclude each other: each branch keeps at most one of countdownDate,
            // planTargetCount and planGoal and clears the others. The goal and count branches
            // assign only when the extra has the expected type; otherwise the field keeps its
            // earlier value.
            if (targetData == "extra_plan_target_none") {
                planInfo.attributes!!.countdownDate = null
                planInfo.attributes!!.planTargetCount = null
                planInfo.attributes!!.planGoal = null
            } else if (targetData == "extra_plan_target_type_count_down_date") {
                planInfo.attributes!!.countdownDate = data!!.getStringExtra("extra_plan_count_down_date")
                planInfo.attributes!!.planTargetCount = null
                planInfo.attributes!!.planGoal = null
            } else if (targetData == "extra_plan_target_type_goal") {
                planInfo.attributes!!.countdownDate = null
                planInfo.attributes!!.planTargetCount = null
                val result = data!!.getSerializableExtra("extra_plan_goal")
                if (result is PlanGoal) {
                    planInfo.attributes!!.planGoal = result
                }
            } else {
                planInfo.attributes!!.countdownDate = null
                planInfo.attributes!!.planGoal = null
                data?.getSerializableExtra("extra_plan_target_count").let {
                    if (it is PlanTargetCount) {
                        planInfo.attributes!!.planTargetCount = it
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_SET_REWARD && resultCode == RESULT_OK) {
            // An empty RewardInfo is created first, so contentSame always gets a non-null
            // comparison value. A reward equal in content is ignored and does not set
            // rewardUpdate.
            if (planInfo.reward == null) {
                planInfo.reward = RewardInfo()
            }
            if (data != null) {
                data.getSerializableExtra("extra_reward_info").let {
                    if (it is RewardInfo) {
                        if (!it.contentSame(planInfo.reward)) {
                            planInfo.reward = it
                            rewardUpdate = true
                        }
                    }
                }
            }
        }
    }

    /**
     * The order matters. initData must fill planInfo before the views read it, and initFrequency
     * must build the tabs before getFrequency can read them. initViewModel runs last and relies on
     * planInfo.planId for loading reminders.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        initView()
        initFrequency()
        initBeizhu()
        initGroups()
        initPlanAccumulatePoints()
        initViewModel()
    }

    /**
     * Like createPlan, it writes the form into planInfo before any check, and updateTime is
     * refreshed on every tap. The permission check comes after those writes, so a supervise
     * executor's attempt is refused but the in-memory plan still changes. Unlike createPlan,
     * personal plans keep their clock-in setting.
     */
    private fun editPlan() {
        // This must be computed before the next line overwrites the title. Otherwise modifyName
        // would always be false, and modifyRemindName would never run after a rename. A save
        // refused below has already written the typed title, so a rename seen then is kept.
        modifyName = modifyName || planInfo.title != findViewById<EditText>(R.id.et_name).text.toString()
        planInfo.title = findViewById<EditText>(R.id.et_name).text.toString()
        planInfo.frequencyType = getFrequencyType()
        planInfo.frequency = getFrequency()
        planInfo.updateTime = System.currentTimeMillis()
        if (planInfo.isSuperviseExecutor) {
            ToastUtils.show(this, "你没有权限修改计划")
            return
        }
        if (planInfo.title.isNullOrEmpty()) {
            ToastUtils.show(this, "标题不能为空")
            return
        }
        // Only the no-repeat mode may have a zero frequency. An empty per-week or per-month count,
        // or no weekday picked, is refused.
        if (planInfo.frequencyType != 3 && planInfo.frequency == 0) {
            ToastUtils.show(this, "请选择打卡频次")
            return
        }

        if (planInfo.attributes == null) {
            planInfo.attributes = PlanInfoAttributes()
        }

        // Only company plans take points from the view, matching the type for which the start
        // methods show the points row.
        if (planInfo.type == PlanUtils.TYPE_COMPANY) {
            planInfo.attributes!!.apply {
                accumulatePoints = getAccumulatePoints()
            }
        }

        val planExt: PlanExt = this.planExt ?: PlanExt()
        planExt.extPlanId = planInfo.planId
        planExt.categoryId = getCategoryId()
        LoadingMaker.showLoading(this)
        viewModel.editPlan(planInfo, planExt)
    }

    companion object {
        const val EXTRA_SHOW_CATEGORY = "EXTRA_SHOW_CATEGORY"

        const val EXTRA_SHOW_REWARD = "EXTRA_SHOW_REWARD"

        const val EXTRA_SHOW_ACCUMU_POINT = "EXTRA_SHOW_ACCUMU_POINT"

        /**
         * Opens the screen in create mode with REQUEST_CODE_CREATE. Without the edit flag,
         * initData gives the passed plan a new id and timestamps.
         */
        fun start(activity: Activity, planInfo: PlanInfo) {
            val intent = Intent(activity, CreatePlanActivity::class.java)
            intent.putExtra("extra_plan", planInfo)
            if (planInfo.type == PlanUtils.TYPE_COMPANY){
                intent.putExtra(EXTRA_SHOW_CATEGORY,false)
                intent.putExtra(EXTRA_SHOW_ACCUMU_POINT,true)
            }else if (planInfo.type == PlanUtils.TYPE_SUPERVISE){
                intent.putExtra(EXTRA_SHOW_REWARD,true)
            }
            activity.startActivityForResult(intent, REQUEST_CODE_CREATE)
        }

        /**
         * Edit mode started without a result, so the caller is not told when the save finishes.
         * The extension extra is null unless the plan is a PlanAndExt.
         */
        fun startEdit(context: Context, planInfo: PlanInfo) {
            val intent = Intent(context, CreatePlanActivity::class.java)
            intent.putExtra("extra_plan", planInfo)
            intent.putExtra("extra_plan_ext", (planInfo as? PlanAndExt)?.ext)
            intent.putExtra("extra_plan_edit", true)
            if (planInfo.type == PlanUtils.TYPE_COMPANY){
                intent.putExtra(EXTRA_SHOW_CATEGORY,false)
                intent.putExtra(EXTRA_SHOW_ACCUMU_POINT,true)
            }else if (planInfo.type == PlanUtils.TYPE_SUPERVISE){
                intent.putExtra(EXTRA_SHOW_REWARD,true)
            }
            context.startActivity(intent)
        }

        /**
         * Same extras as startEdit, but the caller supplies the request code and receives
         * RESULT_OK after a successful save.
         */
        fun startEditForResult(activity: Activity, planInfo: PlanInfo, requestCode: Int) {
            val intent = Intent(activity, CreatePlanActivity::class.java)
            intent.putExtra("extra_plan", planInfo)
            intent.putExtra("extra_plan_ext", (planInfo as? PlanAndExt)?.ext)
            intent.putExtra("extra_plan_edit", true)
            if (planInfo.type == PlanUtils.TYPE_COMPANY){
                intent.putExtra(EXTRA_SHOW_CATEGORY,false)
                intent.putExtra(EXTRA_SHOW_ACCUMU_POINT,true)
            }else if (planInfo.type == PlanUtils.TYPE_SUPERVISE){
                intent.putExtra(EXTRA_SHOW_REWARD,true)
            }
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Fragment variant of start. The result goes to the fragment under REQUEST_CODE_CREATE.
         */
        fun start(fragment: Fragment, planInfo: PlanInfo) {
            val intent = Intent(fragment.activity, CreatePlanActivity::class.java)
            intent.putExtra("extra_plan", planInfo)
            if (planInfo.type == PlanUtils.TYPE_COMPANY){
                intent.putExtra(EXTRA_SHOW_CATEGORY,false)
                intent.putExtra(EXTRA_SHOW_ACCUMU_POINT,true)
            }else if (planInfo.type == PlanUtils.TYPE_SUPERVISE){
                intent.putExtra(EXTRA_SHOW_REWARD,true)
            }
            fragment.startActivityForResult(intent, REQUEST_CODE_CREATE)
        }
    }

}
