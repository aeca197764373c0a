/*
 * Builds the settings screen. onCreate reads the stored week-start day and language from shared
 * preferences to fill their rows, and wires every row to an action. The week-start and language
 * rows open an option sheet built from the label/action pairs that getWeekStart and
 * getLanguageSetting return. Picking an entry stores the value, updates the row text and applies
 * the choice. Logout, account deletion and data repair run Rx flows composed to work on IO and
 * report on the main thread with a toast; a successful logout or deletion calls login and finishes
 * this screen.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.ui.common.CommonActivity
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.ui.widget.MoreItemVIew
import com.raldato.plan.utils.CalenderRemindUtils
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.AppUtils
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.SharePreferencesUtil
import com.effective.android.base.view.TitleBarView
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import java.util.Calendar

/**
 * 设置页：一周起始日、语言设置、数据修复、计划安排、相机设置、关于我们、服务协议、隐私政策、推荐给好友、注销账号、退出登录
 */
class SettingActivity : CommonActivity() {

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TitleBarView>(R.id.title_bar).setLeftIconClickListener { finish() }

        // When the account reports a visitor, the cancel-account row is hidden, so its click
        // listener set further down cannot be reached.
        if (Sdks.account.isVisitor()) {
            findViewById<MoreItemVIew>(R.id.item_cancel_account).visibility = View.GONE
        }

        // The stored value is one of the CalenderRemindUtils day labels, defaulting to MON, and is
        // shown in the row as is; the null check covers a null return from getString.
        val weekStart = SharePreferencesUtil.getString(
            this,
            "calendar_week_start_day",
            CalenderRemindUtils.MON
        )
        if (weekStart != null) {
            findViewById<MoreItemVIew>(R.id.item_calendar_week_start).setDesc(weekStart)
        }
        findViewById<MoreItemVIew>(R.id.item_calendar_week_start).setOnClickListener {
            // Each entry pairs a day label with the closure from getWeekStart that stores and
            // applies that day.
            val list = mutableListOf(
                getWeekStart(CalenderRemindUtils.MON),
                getWeekStart(CalenderRemindUtils.SAT),
                getWeekStart(CalenderRemindUtils.SUN)
            )
            SimpleOptionSheetDialog(list).show(
                supportFragmentManager,
                "tag_pick_image"
            )
        }

        // The default code depends on the build: "en" for over-sea builds, "ch" otherwise.
        // getLanguageText turns the code into a display label, and any code other than "en" shows
        // the Chinese label.
        val language = SharePreferencesUtil.getString(
            this,
            "app_language_setting",
            if (BuildConfigHelper.isOverSea) "en" else "ch"
        )
        if (language != null) {
            findViewById<MoreItemVIew>(R.id.item_language_setting).setDesc(getLanguageText(language))
        }
        findViewById<MoreItemVIew>(R.id.item_language_setting).setOnClickListener {
            val list = mutableListOf(
                getLanguageSetting("ch"),
                getLanguageSetting("en")
            )
            SimpleOptionSheetDialog(list).show(
                supportFragmentManager,
                "tag_pick_language"
            )
        }

        findViewById<MoreItemVIew>(R.id.item_data_repair).setOnClickListener { setDataRePair() }

        findViewById<MoreItemVIew>(R.id.item_plan_show).setOnClickListener { PlanArrangeActivity.start(this) }
        findViewById<MoreItemVIew>(R.id.item_camera).setOnClickListener { CameraSettingActivity.start(this) }
        findViewById<MoreItemVIew>(R.id.item_about_we).setOnClickListener { AboutActivity.start(this) }
        findViewById<MoreItemVIew>(R.id.item_user_service).setOnClickListener {
            WebActivity.start(this, Repository.get().urlHost + "user.html", getString(R.string.setting_item_user_service))
        }
        findViewById<MoreItemVIew>(R.id.item_privacy_policy).setOnClickListener {
            WebActivity.start(this, AppUtils.getPolicyUrlByAppName(this), this.getString(R.string.setting_item_privacy_policy))
        }
        // On over-sea builds the recommend row is hidden, but its listener below is still set.
        if (BuildConfigHelper.isOverSea) {
            findViewById<MoreItemVIew>(R.id.item_recommend).visibility = View.GONE
        }
        findViewById<MoreItemVIew>(R.id.item_recommend).setOnClickListener {
            Sdks.account.sendWxSessionApp(false)
        }
        findViewById<MoreItemVIew>(R.id.item_cancel_account).setOnClickListener { showDeleteUserDialog() }
        findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            Sdks.account.logout()
                .compose(RxSchedulers.flowableIoToMain())
                .subscribe({
                    // A false result leaves the user logged in on this screen. Errors are printed
                    // and shown in a toast.
                    if (it) {
                        ToastUtils.show(this, getString(R.string.setting_login_successful))
                        Sdks.account.login(this)
                        this@SettingActivity.finish()
                    }
                }) {
                    it.printStackTrace()
                    ToastUtils.show(this, "退出登录失败：${it.message}")
                }
        }
    }

    @SuppressLint("CheckResult")
    private fun showDeleteUserDialog() {
        // Deletion starts only from the dialog's right-button listener, so dismissing the dialog
        // leaves the account untouched.
        val commonAlertDialog = DefaultAlertDialog(
            this,
            this.getString(R.string.setting_are_you_sure_to_cancel_account__all_data_will_be_deleted_after_logging_out)
        )
        commonAlertDialog.setRightClickListener {
            // Logout runs only after delUser emits. If deletion fails, logout never runs and the
            // error is printed and shown in a toast.
            Repository.get().delUser()
                .flatMap {
                    Sdks.account.logout()
                }.compose(RxSchedulers.flowableIoToMain())
                .subscribe({
                    if (it) {
                        ToastUtils.show(this, getString(R.string.setting_log_off_user_successfully))
                        Sdks.account.login(this)
                        this@SettingActivity.finish()
                    }
                }) {
                    it.printStackTrace()
                    ToastUtils.show(this, "注销账号失败：${it.message}")
                }
        }
        commonAlertDialog.show()
    }

    /**
     * Returns the label and a closure. The closure stores the label under
     * "calendar_week_start_day", updates the row and maps the label to a Calendar constant for
     * DateUtils. For example, SAT becomes Calendar.SATURDAY. A label matching none of the three
     * cases is stored and shown, but DateUtils is left unchanged.
     */
    fun getWeekStart(day: String): Pair<String, () -> Unit> {
        return Pair(day) {
            SharePreferencesUtil.putString(this, "calendar_week_start_day", day)
            findViewById<MoreItemVIew>(R.id.item_calendar_week_start).setDesc(day)
            when (day) {
                CalenderRemindUtils.MON -> {
                    DateUtils.setWeekStart(Calendar.MONDAY)
                }
                CalenderRemindUtils.SAT -> {
                    DateUtils.setWeekStart(Calendar.SATURDAY)
                }
                CalenderRemindUtils.SUN -> {
                    DateUtils.setWeekStart(Calendar.SUNDAY)
                }
            }
        }
    }

    /**
     * Returns the display label and a closure. The closure stores the code and updates the row.
     * When the code differs from AppUtils.curLanguage, it launches SplashActivity in a fresh task
     * and ends the process, so the app starts again from the splash screen. Picking the language
     * already in use only stores it.
     */
    fun getLanguageSetting(language: String): Pair<String, () -> Unit> {
        return Pair(getLanguageText(language)) {
            SharePreferencesUtil.putString(this, "app_language_setting", language)
            findViewById<MoreItemVIew>(R.id.item_language_setting).setDesc(getLanguageText(language))
            if (language != AppUtils.curLanguage) {
                val it = Intent(this, SplashActivity::class.java)
                // NEW_TASK with CLEAR_TASK clears the current task, including this screen, before
                // System.exit(0) kills the process.
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK;
                startActivity(it);
                System.exit(0);
            }
        }
    }

    fun getLanguageText(language: String): String {
        return if (language == "ch") {
            getString(R.string.language_ch)
        } else if (language == "en") {
            getString(R.string.language_en)
        } else {
            getString(R.string.language_ch)
        }
    }

    /**
     * Resets sync state in one Rx flow. Settings with the "has_my_record_statistics_" prefix
     * become "no", and "last_request_offset_vip_plan" user settings become "0".
     * "last_request_offset" is cleared, "group_list" is set true and both operate_order flags are
     * set false. Local records of each supervise plan are deleted. The success toast follows the
     * flow's emission; errors that reach the subscriber are printed and shown in a toast.
     */
    @SuppressLint("CheckResult")
    fun setDataRePair() {
        RxCreator.createFlowable {
            Repository.get().loadSettingByPreFix("has_my_record_statistics_")
                .forEach {
                    Repository.get().updateSettingSync(it.id, "no")
                }
            var userSettingList = Repository.get().loadUserDbSettingByPreFix("last_request_offset_vip_plan")
            for (userSetting in userSettingList) {
                Repository.get().updateUserSetting(userSetting.id, "0")
            }
            SharePreferencesUtil.putBoolean(ContextProvider.getGlobalContext(), "group_list", true)
            Repository.get().updateUserSetting("last_request_offset", "")
            SharePreferencesUtil.putBoolean(ContextProvider.getGlobalContext(), "operate_order_update_today", false)
            SharePreferencesUtil.putBoolean(ContextProvider.getGlobalContext(), "operate_order_update", false)
            Repository.get().loadAllSupervisePlans().forEach {
                // planId is nullable, and plans without one have no records deleted.
                if (it.planId != null) {
                    Repository.get().deleteRecordsByPlanId(it.planId!!)
                }
            }
        }.compose(RxSchedulers.flowableIoToMain())
            .subscribe({
                ToastUtils.show(this, "数据同步成功")
            }) {
                it.printStackTrace()
                ToastUtils.show(this, "数据同步失败：${it.message}")
            }
    }

    /**
     * Layout used by CommonActivity for this screen.
     */
    override fun getLayoutRes(): Int = R.layout.activity_setting_layout

    companion object {
        /**
         * Plain launch with no extras; the screen needs no arguments.
         */
        fun start(context: Context) {
            val it = Intent(context, SettingActivity::class.java)
            context.startActivity(it)
        }
    }
}
