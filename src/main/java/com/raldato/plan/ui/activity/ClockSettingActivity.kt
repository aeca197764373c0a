/*
 * Shows and edits the clock-in settings of one plan, read from the PlanInfo passed in the
 * "extra_plan" intent extra. onCreate copies each plan attribute into a mutable field and draws
 * the matching switch or label. Click listeners and dialogs then change a field and its view
 * together. Nothing is saved here: onBackPressed puts every field into a result intent with
 * RESULT_OK, so a caller opened through start() must read the extras in its own onActivityResult.
 * The cloud-upload part asks ClockSettingVM for local records and observes two LiveData values,
 * one for the record list and one for upload progress.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.raldato.plan.R
import com.raldato.plan.REQUEST_CODE_SETTING_DEFAULT_TEXT
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.ClockTimeLimit
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.Record
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.dialog.PickNormalTimeDialog
import com.raldato.plan.ui.dialog.SingleLineEditDialog
import com.raldato.plan.ui.dialog.UploadRecordLoadingMaker
import com.raldato.plan.utils.PlanUtils
import com.raldato.plan.vm.ClockSettingVM
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.NetworkUtil
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_clockin_setting_layout.*

class ClockSettingActivity : CommonVmActivity<ClockSettingVM>() {

    private var disposable: Disposable? = null
    // Holds the latest list sent by localRecordLd. It is cleared and refilled on each emission, so
    // tv_upload sends only the most recent list to uploadRecords.
    val localRecords = mutableListOf<Record>()
    // This is null when the extra is missing or is not a PlanInfo. onCreate finishes the activity
    // in that case, and the later planInfo!! calls depend on that early return.
    private val planInfo: PlanInfo? by lazy {
        intent.getSerializableExtra("extra_plan") as? PlanInfo
    }

    var openCloud = false //上传云
    var timeClock = false //定点打卡
    // A null value means the time-limit switch is off. A non-null value means it is on, with start
    // and end held as "HH:mm" strings.
    var clockTimeLimit: ClockTimeLimit? = null
    var quickClock = false //一键打卡
    var clockText:String? = null //默认打卡文案
    var multipleTime = false //每天打卡次数多次
    // Zero means no daily limit and is shown as 不限制. Any other value is shown as the count
    // followed by 次.
    var dayClockInTimes = 0
    var forcePic = false //强制图片
    var onlyCamera = false //仅从相机获取
    var cameraMode = 0 //0 或 1，对应 plan_clock_camera_mode_0 / plan_clock_camera_mode_1
    // Any value below 1 is shown with the plan_setting_not label.
    var kickDays = 0 //踢人

    // Becomes true once the user picks an end time by hand. After that, picking a start time no
    // longer moves the end time. Toggling the time-limit switch does not reset it.
    var isEndTimeEdit = false
    // Seconds after midnight. For example, 06:30 is stored as 6*3600 + 30*60 = 23400.
    var dayStartTime = 0
    var enableFixClock = true

    override fun getLayoutRes(): Int = R.layout.activity_clockin_setting_layout

    override fun getViewModelClass(): Class<ClockSettingVM> = ClockSettingVM::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (planInfo == null) {
            ToastUtils.show(this, getString(R.string.missing_plan_information))
            finish()
            return
        }
        // Only personal plans in a non-overseas build read the upload flag, and the upload row is
        // shown only to users who are not VIP. Shared plans show the kick-days row instead. Other
        // plan types show neither row.
        if (planInfo!!.type == PlanUtils.TYPE_PERSONAL) {
            if (!BuildConfigHelper.isOverSea()) {
                openCloud = planInfo!!.attributes?.recordUpload == true
                // When upload starts out on, this call also runs loadLocalRecords right away.
                setRecordUploadData(openCloud)
                if (!Sdks.account.isVip()) {
                    cloud_record_layout.visibility = View.VISIBLE
                }
            }
        } else if (planInfo!!.type == PlanUtils.TYPE_SHARED) {
            fl_break_kick_days.visibility = View.VISIBLE
            kickDays = planInfo?.attributes?.quitdays ?: 0
            // A stored value of 0 or less is shown as "not set" and is reset to 0.
            if (kickDays >= 1) {
                tv_break_kick_days.text = getString(R.string.plan_setting_days_count, kickDays)
            } else {
                tv_break_kick_days.text = getString(R.string.plan_setting_not)
                kickDays = 0
            }
            fl_break_kick_days.setOnClickListener {
                setBreakClockKickDays()
            }
        }

        quickClock = planInfo!!.attributes?.quickClockinEnabled == true
        setSwitchData(layout_quick_clock_switch, v_quick_clock_open, v_quick_clock_close, quickClock)

        multipleTime = planInfo!!.attributes?.multipleTimesClockInEnabled == true
        setSwitchData(layout_multiple_time_switch, v_multiple_time_open, v_multiple_time_close, multipleTime)
        dayClockInTimes = planInfo!!.attributes?.clockInTimesLimit ?: 0
        tv_day_clock_times.text = if (dayClockInTimes == 0) "不限制" else "${dayClockInTimes}次"
        if (multipleTime) {
            layout_day_clock_times.visibility = View.VISIBLE
        } else {
            layout_day_clock_times.visibility = View.GONE
        }

        forcePic = planInfo!!.attributes?.forcePic == true
        setSwitchData(layout_force_pic_switch, v_force_pic_open, v_force_pic_close, forcePic)
        // The only-camera row is visible only while forced pictures are on. onlyCamera and
        // cameraMode are still read below even when forcePic is off.
        layout_only_camera.visibility = if (forcePic) View.VISIBLE else View.GONE
        onlyCamera = planInfo!!.attributes?.onlyCamera == true
        cameraMode = planInfo!!.attributes?.cameraMode ?: 0
        if (onlyCamera) {
            tv_camera_mode.text = getString(
                if (cameraMode == 1) R.string.plan_clock_camera_mode_1 else R.string.plan_clock_camera_mode_0
            )
        } else {
            tv_camera_mode.text = getString(R.string.close)
        }

        // Uses != false, so a missing attributes object or a null flag counts as enabled. The
        // other switches use == true and default to off.
        enableFixClock = planInfo!!.attributes?.additionClockinEnable != false
        setSwitchData(layout_fix_clock_switch, v_fix_clock_open, v_fix_clock_close, enableFixClock)

        clockTimeLimit = planInfo!!.attributes?.clockTimeLimit
        // The limit counts as on only when both start and end are non-null. Otherwise the field is
        // set to null, so a half-filled limit is returned from onBackPressed as null.
        if (clockTimeLimit != null && clockTimeLimit?.startTime != null && clockTimeLimit?.endTime != null) {
            tv_start_time.text = clockTimeLimit!!.startTime
            tv_end_time.text = clockTimeLimit!!.endTime
            layout_start_time.visibility = View.VISIBLE
            layout_end_time.visibility = View.VISIBLE
            setSwitchData(layout_time_limit_switch, v_time_limit_open, v_time_limit_close, true)
        } else {
            clockTimeLimit = null
            setSwitchData(layout_time_limit_switch, v_time_limit_open, v_time_limit_close, false)
            layout_start_time.visibility = View.GONE
            layout_end_time.visibility = View.GONE
        }

        timeClock = planInfo!!.attributes?.timeClock == true
        setSwitchData(layout_clock_time_switch, v_clock_time_open, v_clock_time_close, timeClock)

        clockText = planInfo!!.attributes?.defaultClockinText
        tv_default_text.text = planInfo?.attributes?.defaultClockinText

        dayStartTime = planInfo!!.attributes?.startOfDay ?: 0
        // The stored seconds are formatted with the HH:mm pattern. The TYPE_DAY_START branch of
        // showPickTime turns them back into seconds.
        tv_day_start.text = DateUtils.getDurationFromSecond(dayStartTime, "HH:mm")

        // These run after every field has been loaded, so each toggle listener starts from the
        // plan's saved state.
        initViewModel()
        initListener()
    }

    @SuppressLint("StringFormatInvalid")
    fun initViewModel() {
        // An empty list shows the "all uploaded" text and hides the upload button. Otherwise the
        // label shows the number of records.
        viewModel.localRecordLd.observe(this, Observer {
            tv_local_records.text = if (it.isEmpty()) {
                getString(R.string.plan_records_update_all)
            } else {
                getString(R.string.plan_setting_local_records, it.size)
            }
            tv_upload.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
            localRecords.clear()
            localRecords.addAll(it)
        })
        // The triple is read like this: third is error text, shown only when non-empty; first and
        // second go into the progress text. A value of first that is 0 or less shows a failure
        // toast, worded by network state, and closes the loading view. When first equals second,
        // an "uploaded" toast is shown and loading closes. For example, (3, 5, "") only updates
        // the text, while (5, 5, "") updates it and then finishes.
        viewModel.uploadCountLd.observe(this, Observer {
            if (TextUtils.isEmpty(it.third)) {
                error_tips.visibility = View.GONE
            } else {
                error_tips.visibility = View.VISIBLE
                error_tips.text = it.third
            }
            if (it.first > 0) {
                UploadRecordLoadingMaker.updateText(
                    getString(R.string.plan_setting_it_first_it_second, it.first, it.second)
                )
            } else {
                if (NetworkUtil.isNetAvailable(this)) {
                    ToastUtils.show(this, getString(R.string.plan_setting_upload_failed))
                } else {
                    ToastUtils.show(this, getString(R.string.network_exception))
                }
                UploadRecordLoadingMaker.hideLoading()
            }
            if (it.first == it.second) {
                ToastUtils.show(this, getString(R.string.plan_setting_uploaded_it_first, it.first))
                UploadRecordLoadingMaker.hideLoading()
            }
        })
    }

    fun initListener() {
        title_bar.setLeftIconClickListener {
            onBackPressed()
        }
        // Each time upload is turned on, the local records load again through setRecordUploadData.
        layout_switch.setOnClickListener {
            openCloud = !openCloud
            setRecordUploadData(openCloud)
        }
        // The loading view opened here is closed only by the uploadCountLd observer.
        tv_upload.setOnClickListener {
            if (localRecords.size > 0) {
                UploadRecordLoadingMaker.showLoading(this)
                viewModel.uploadRecords(planInfo!!, localRecords)
            } else {
                ToastUtils.show(this, getString(R.string.plan_records_update_all))
            }
        }
        // Turning multiple clock-ins off also resets the daily count to 0, so no hidden limit is
        // returned in the result.
        layout_multiple_time_switch.setOnClickListener {
            multipleTime = !multipleTime
            setSwitchData(layout_multiple_time_switch, v_multiple_time_open, v_multiple_time_close, multipleTime)
            if (multipleTime) {
                layout_day_clock_times.visibility = View.VISIBLE
            } else {
                layout_day_clock_times.visibility = View.GONE
                dayClockInTimes = 0
                tv_day_clock_times.text = "不限制"
            }
        }
        layout_quick_clock_switch.setOnClickListener {
            // Both checks run on every click, so while either condition holds the quick-clock
            // switch cannot be toggled in either direction. A target count with countType 2 and a
            // non-null planGoal show the same toast.
            val planTargetCount = planInfo?.attributes?.planTargetCount
            if (planTargetCount != null && planTargetCount.countType == 2) {
                ToastUtils.show(this, "你已经设置了目标进度打卡数量不固定，不可选择此项")
                return@setOnClickListener
            }
            if (planInfo?.attributes?.planGoal != null) {
                ToastUtils.show(this, "你已经设置了目标进度打卡数量不固定，不可选择此项")
                return@setOnClickListener
            }
            quickClock = !quickClock
            setSwitchData(layout_quick_clock_switch, v_quick_clock_open, v_quick_clock_close, quickClock)
        }
        // Turning forced pictures off clears the camera choice in the same way as the "close"
        // option in showPickCamera.
        layout_force_pic_switch.setOnClickListener {
            forcePic = !forcePic
            setSwitchData(layout_force_pic_switch, v_force_pic_open, v_force_pic_close, forcePic)
            if (forcePic) {
                layout_only_camera.visibility = View.VISIBLE
            } else {
                onlyCamera = false
                cameraMode = 0
                tv_camera_mode.text = getString(R.string.close)
                layout_only_camera.visibility = View.GONE
            }
        }
        layout_only_camera.setOnClickListener {
            showPickCamera()
        }
        layout_fix_clock_switch.setOnClickListener {
            enableFixClock = !enableFixClock
            setSwitchData(layout_fix_clock_switch, v_fix_clock_open, v_fix_clock_close, enableFixClock)
        }
        // The switch state comes only from whether clockTimeLimit is null. Turning it on creates a
        // new limit that starts at the current time and ends 3600000 ms, which is one hour, later.
        // Both times are formatted as HH:mm.
        layout_time_limit_switch.setOnClickListener {
            if (clockTimeLimit != null) {
                clockTimeLimit = null
                setSwitchData(layout_time_limit_switch, v_time_limit_open, v_time_limit_close, false)
                layout_start_time.visibility = View.GONE
                layout_end_time.visibility = View.GONE
            } else {
                clockTimeLimit = ClockTimeLimit()
                layout_start_time.visibility = View.VISIBLE
                layout_end_time.visibility = View.VISIBLE
                clockTimeLimit?.startTime = DateUtils.formatUnixTime(System.currentTimeMillis(), "HH:mm")
                // 默认结束时间为一小时后
                clockTimeLimit?.endTime = DateUtils.formatUnixTime(System.currentTimeMillis() + 3600000, "HH:mm")
                tv_start_time.text = clockTimeLimit?.startTime
                tv_end_time.text = clockTimeLimit?.endTime
                setSwitchData(layout_time_limit_switch, v_time_limit_open, v_time_limit_close, true)
            }
        }
        // The current label text is passed as the dialog's starting time. The end-time listener
        // below does the same.
        layout_start_time.setOnClickListener {
            showPickTime(tv_start_time.text.toString(), TYPE_START_TIME)
        }
        layout_end_time.setOnClickListener {
            showPickTime(tv_end_time.text.toString(), TYPE_END_TIME)
        }
        layout_default_text.setOnClickListener {
            // The edited text comes back through onActivityResult under this same request code.
            EditPlanDefaultTextActivity.start(this, planInfo!!, REQUEST_CODE_SETTING_DEFAULT_TEXT)
        }
        layout_clock_time_switch.setOnClickListener {
            timeClock = !timeClock
            setSwitchData(layout_clock_time_switch, v_clock_time_open, v_clock_time_close, timeClock)
        }
        layout_day_start.setOnClickListener {
            showPickTime(tv_day_start.text.toString(), TYPE_DAY_START)
        }
        layout_day_clock_times.setOnClickListener {
            setDayClockTimes()
        }
    }

    // The input is a single number field. Text that toInt cannot parse, such as an empty string,
    // goes to the catch block, which sets 0 and the "not set" label. The dialog is dismissed on
    // both paths.
    fun setBreakClockKickDays() {
        val dialog = SingleLineEditDialog(
            getString(R.string.plan_setting_set_days),
            getString(R.string.plan_setting_break_clock_kick_days),
            kickDays.toString()
        )
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER)
        dialog.setRightClickListener { _, _, text ->
            try {
                kickDays = text.toInt()
                tv_break_kick_days.text = if (kickDays >= 1) {
                    getString(R.string.plan_setting_days_count, kickDays)
                } else {
                    getString(R.string.plan_setting_not)
                }
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
                kickDays = 0
                tv_break_kick_days.text = getString(R.string.plan_setting_not)
                dialog.dismiss()
            }
        }
        dialog.show(supportFragmentManager, "set_break_clock_days_count")
    }

    // Works like setBreakClockKickDays. An empty entry, or one too large for Int such as
    // 99999999999, makes toInt throw. The count then falls back to 0, which means no limit.
    fun setDayClockTimes() {
        val dialog = SingleLineEditDialog("设置每天打卡次数", "不限制", dayClockInTimes.toString())
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER)
        dialog.setRightClickListener { _, _, text ->
            try {
                dayClockInTimes = text.toInt()
                tv_day_clock_times.text = if (dayClockInTimes == 0) "不限制" else "${dayClockInTimes}次"
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
                dayClockInTimes = 0
                tv_day_clock_times.text = "不限制"
                dialog.dismiss()
            }
        }
        dialog.show(supportFragmentManager, "set_day_clock_times_count")
    }

    // Works like setSwitchData for the upload switch, but it also shows or hides
    // upload_plan_record. When turned on, it asks the view model for local records.
    fun setRecordUploadData(open: Boolean) {
        if (open) {
            layout_switch.setBackgroundResource(R.drawable.sh_bg_switch_open)
            v_open.visibility = View.VISIBLE
            v_close.visibility = View.GONE
            upload_plan_record.visibility = View.VISIBLE
            viewModel.loadLocalRecords(planInfo!!)
        } else {
            upload_plan_record.visibility = View.GONE
            layout_switch.setBackgroundResource(R.drawable.sh_bg_switch_close)
            v_open.visibility = View.GONE
            v_close.visibility = View.VISIBLE
        }
    }

    // This only changes views: the background drawable and which of the two indicator views is
    // visible. Each caller updates its own state field before calling it.
    fun setSwitchData(switchLayout: ViewGroup, viewOpen: View, viewClose: View, open: Boolean) {
        if (open) {
            switchLayout.setBackgroundResource(R.drawable.sh_bg_switch_open)
            viewOpen.visibility = View.VISIBLE
            viewClose.visibility = View.GONE
        } else {
            switchLayout.setBackgroundResource(R.drawable.sh_bg_switch_close)
            viewOpen.visibility = View.GONE
            viewClose.visibility = View.VISIBLE
        }
    }

    // Offers three options. Each one sets onlyCamera, cameraMode and the label together, so the
    // three stay consistent. Only the "close" option sets onlyCamera to false.
    fun showPickCamera() {
        val closeOnlyCamera = Pair<String, () -> Unit>(getString(R.string.close)) {
            onlyCamera = false
            cameraMode = 0
            tv_camera_mode.text = getString(R.string.close)
        }
        val cameraMode0 = Pair<String, () -> Unit>(getString(R.string.plan_clock_camera_mode_0)) {
            onlyCamera = true
            cameraMode = 0
            tv_camera_mode.text = getString(R.string.plan_clock_camera_mode_0)
        }
        val cameraMode1 = Pair<String, () -> Unit>(getString(R.string.plan_clock_camera_mode_1)) {
            onlyCamera = true
            cameraMode = 1
            tv_camera_mode.text = getString(R.string.plan_clock_camera_mode_1)
        }
        SimpleOptionSheetDialog(mutableListOf(closeOnlyCamera, cameraMode0, cameraMode1))
            .show(supportFragmentManager, "tag_pick_camera_mode")
    }

    // The dialog returns hour and minute as strings, and they are joined as "hour:minute" without
    // reformatting. The type value picks which field is written.
    fun showPickTime(curTime: String?, type: Int) {
        PickNormalTimeDialog.show(supportFragmentManager, curTime) { hourTime, minuteTime ->
            when (type) {
                TYPE_START_TIME -> {
                    clockTimeLimit?.startTime = "$hourTime:$minuteTime"
                    tv_start_time.text = clockTimeLimit?.startTime
                    // 结束时间未手动修改时，自动设为开始时间的下一小时
                    if (!isEndTimeEdit) {
                        try {
                            // The end time is the start hour plus one, wrapping past midnight and
                            // padded to two digits. For example, 23:15 gives 00:15 and 08:40 gives
                            // 09:40. If the hour does not parse, the empty catch leaves the end
                            // time unchanged.
                            val nextHour = hourTime.toInt() + 1
                            var endHour = (if (nextHour >= 24) 0 else nextHour).toString()
                            if (endHour.length == 1) {
                                endHour = "0$endHour"
                            }
                            clockTimeLimit?.endTime = "$endHour:$minuteTime"
                            tv_end_time.text = clockTimeLimit?.endTime
                        } catch (e: Exception) {
                        }
                    }
                }
                TYPE_END_TIME -> {
                    clockTimeLimit?.endTime = "$hourTime:$minuteTime"
                    tv_end_time.text = clockTimeLimit?.endTime
                    isEndTimeEdit = true
                }
                TYPE_DAY_START -> {
                    tv_day_start.text = "$hourTime:$minuteTime"
                    // For example, 07:05 gives 7*3600 + 5*60 = 25500 seconds. This is the same
                    // unit that onCreate reads from startOfDay.
                    dayStartTime = hourTime.toInt() * 3600 + minuteTime.toInt() * 60
                }
            }
        }
    }

    // Only RESULT_OK replaces the text. If data is null or the extra is missing, clockText becomes
    // null.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SETTING_DEFAULT_TEXT && resultCode == Activity.RESULT_OK) {
            clockText = data?.getStringExtra("extra_clockin_set_text")
            tv_default_text.text = clockText
        }
    }

    // The title bar's back icon also comes here, so both ways of leaving return the settings.
    // setResult runs before finish so the caller receives these extras under RESULT_OK.
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("extra_clockin_set_text", clockText)
        intent.putExtra("extra_cloud_backup", openCloud)
        intent.putExtra("extra_multiple_time_clock", multipleTime)
        intent.putExtra("extra_quick_clock", quickClock)
        intent.putExtra("extra_kick_days", kickDays)
        intent.putExtra("extra_force_pic", forcePic)
        intent.putExtra("extra_time_limit", clockTimeLimit)
        intent.putExtra("extra_only_camera", onlyCamera)
        intent.putExtra("extra_enable_fix_clock", enableFixClock)
        intent.putExtra("extra_time_clock", timeClock)
        intent.putExtra("extra_camera_mode", cameraMode)
        intent.putExtra("extra_day_start", dayStartTime)
        intent.putExtra("extra_day_clock_times", dayClockInTimes)
        setResult(Activity.RESULT_OK, intent)
        finish()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        val disposable = this.disposable
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    // These values tell showPickTime which field its callback writes.
    companion object {
        const val TYPE_START_TIME = 0
        const val TYPE_END_TIME = 1
        const val TYPE_DAY_START = 2

        /**
         * The caller must use startActivityForResult with its own request code and read the
         * returned extras in onActivityResult.
         */
        fun start(activity: Activity, planInfo: PlanInfo, reqCode: Int) {
            val intent = Intent(activity, ClockSettingActivity::class.java).apply {
                putExtra("extra_plan", planInfo)
            }
            activity.startActivityForResult(intent, reqCode)
        }
    }
}
