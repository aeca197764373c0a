/*
 * Holds app-wide constants: fixed values, string keys grouped in nested objects, and tab and
 * report type codes. It also keeps two pieces of mutable process state. The visitor flag lives
 * only in memory. The test-environment flag lives in BuildConfigHelper and is saved to shared
 * preferences under App.TEST_ENV whenever it is switched.
 */
package com.raldato.plan.data.constant

import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.ContextProvider
import com.effective.android.base.util.SharePreferencesUtil

object AppConstant {
    const val YES = "yes"
    const val NO = "no"
    const val TODO = "todo"

    /**
     * Channel id, name and description all use the same string.
     */
    const val NOTIFICATION_DEFAULT_ID = "com.raldato.plan_channel"
    const val NOTIFICATION_DEFAULT_NAME = "com.raldato.plan_channel"
    const val NOTIFICATION_DEFAULT_DESCRIPTION = "com.raldato.plan_channel"

    object Report {
        const val TYPE_PLAN = 0
        const val TYPE_RECORD = 1
    }

    /**
     * Fixed text for the kick-login case, which carries error code 101.
     */
    const val KICK_LOGIN_101 = "kick login(errorCode=101)"

    const val ALIYUN_BUCKET = "planfile"

    /**
     * String keys for stored flags, counts and times; TEST_ENV is the one used below as a
     * shared-preference key.
     */
    object App {
        //app语言设置
        const val APP_LANGUAGE_SETTING = "app_language_setting"

        //拍照设置
        const val CAMERA_SETTING_SAVE_PIC = "camera_setting_save_pic"

        //是否正在灰度
        const val TEST_ENV = "is_test_env"

        //最新token更新时间
        const val LOGIN_UPDATE_TOKEN_TIME = "login_update_token_time"

        //首页显示功能展示提示
        const val HOME_SHOW_FUN_INTRODUCTION = "home_show_fun_introduction"

        //首页上次显示的计划index
        const val LAST_PLAN_FRAGMENT_INDEX = "last_plan_fragment_index"

        //显示心得新功能引导
        const val SHOW_NEW_FUN_RED_DOT = "show_new_fun_red_dot_1.8.22"
        const val SHOW_NEW_FUN_PURCHASE_RED_DOT = "show_new_fun_purchase"
        const val SHOW_NEW_FUN_PLAZA_RED_DOT = "show_new_fun_plaza"
        const val SHOW_NEW_FUN_WECHAT_NOTIFY_RED_DOT = "show_new_fun_wechat_notify"

        //登录引导
        const val SHOW_GUIDE = "show_guide"

        //按照周或者月显示每日总结划分
        const val OPERATE_ORDER_UPDATE = "operate_order_update"

        //日历开始周
        const val CALENDAR_WEEK_START_DAY = "calendar_week_start_day"

        //云端打卡-提示-覆盖视频和图片
        const val CLOCK_RECORD_CLOUD_TIP = "clock_record_cloud_tip_1.5.0"

        //云端打卡-提示-上次展示时间
        const val CLOCK_RECORD_CLOUD_TIP_LAST_SHOW_TIME = "clock_record_cloud_tip_last_show_time"

        //云端打卡-提示-上次vip状态
        const val CLOCK_RECORD_CLOUD_TIP_LAST_VIP_STATE = "clock_record_cloud_tip_last_vip_state"

        //云端打卡-提示-上次展示次数
        const val CLOCK_RECORD_CLOUD_TIP_SHOW_COUNT = "clock_record_cloud_tip_show_count"

        //每日总结查看权限版本更新，帮助提示
        const val OPERATE_ORDER_UPDATE_TODAY = "operate_order_update_today"

        //点击制作视频免费次数
        const val GENERATE_VIDEO_FREE_COUNT = "generate_video_free_count"

        //检测是否可以播放即时回忆音频进行引导
        const val CHECK_AUDIO_GUIDE = "check_audio_guide"

        //录入星级评分指导
        const val RECORD_STAR_SCORE_GUIDE = "record_star_score_guide"

        //安排计划-显示完成过计划
        const val PLAN_ARRANGE_SHOW_PLAN_DONE = "plan_arrange_show_plan_done"

        //安排计划-显示计划操作更改
        const val PLAN_ARRANGE_SHOW_PLAN_INFREQUENT = "plan_arrange_show_plan_infrequent"
    }

    object Headwear {
        const val CURRENT_HEADWEAR = "current_headwear"
        const val HEADWEAR_DIALOG = "headwear_dialog"
        const val LUCK_VALUE = "luck_value"
        const val LUCK_SYNC_TIME = "luck_sync_time"
    }

    object PlanTab {
        /**
         * Tab indices in order: today, organization, all.
         */
        const val TAB_TODAY = 0
        const val TAB_ORG = 1
        const val TAB_ALL = 2
    }

    object Plan {
        const val SYSTEM_UID = "c2e26d8992b36578"
        /**
         * Ends with an underscore, so it reads as a prefix to be joined with a further value.
         */
        const val HAS_MY_RECORD_STATISTICS = "has_my_record_statistics_"
        const val CATEGORY_LIST = "group_list"
        const val CATEGORY_CHANGE = "category_change"
    }

    /**
     * Held in memory only; nothing here saves it, so it is false again on each process start.
     */
    var isVisitor: Boolean = false

    /**
     * Reads BuildConfigHelper on every access, so it reflects switchTestEvn at once.
     */
    val isTestEvn: Boolean
        get() {
            return BuildConfigHelper.testEnv
        }

    /**
     * Flips the flag and returns the new value. For example, false becomes true,
     * BuildConfigHelper.testEnv is set to true, and true is saved under App.TEST_ENV. The
     * in-memory flag is set before the save.
     */
    fun switchTestEvn(): Boolean {
        //切换测试环境标志
        val testEnv = !isTestEvn
        BuildConfigHelper.testEnv = testEnv
        //持久化标志
        SharePreferencesUtil.putBoolean(
            ContextProvider.getGlobalContext(),
            App.TEST_ENV,
            testEnv
        )
        return testEnv
    }
}
