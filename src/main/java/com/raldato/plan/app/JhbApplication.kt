package com.raldato.plan.app

import android.app.Application
import android.content.Context
import com.raldato.plan.Sdks
import com.raldato.plan.ad.AppForegroundTracker
import com.raldato.plan.ad.FeedAdManager
import com.raldato.plan.ad.SplashAdManager
import com.raldato.plan.utils.AgreementUtils
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.ContextProvider
import com.effective.android.base.util.AppUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.SharePreferencesUtil

/**
 * Application
 */
class JhbApplication : Application() {

    private companion object {
        /**
         * 热启动全屏广告屏蔽场景, 见 [SplashAdManager.setHotSplashSceneBlocker].
         *
         * - TomatoClockFullScreenActivity: 番茄钟全屏页
         * - PlanCheckActivity: 计划打卡页
         */
        @Deprecated("")
        private val hotSplashBlockedActivities = setOf(
            "com.effective.android.component.absorbed.view.TomatoClockFullScreenActivity",
            "com.raldato.plan.ui.activity.PlanCheckActivity",
        )
    }

    /**
     * The stored language must be applied before super.attachBaseContext so the resources use it;
     * base may be null, which gives a null language.
     */
    override fun attachBaseContext(base: Context?) {

        // 1.获取SharePreferences存储的语言
        val language =
            base?.run {
                SharePreferencesUtil.getString(
                    this,
                    "app_language_setting",
                    if ("com.raldato.plan" == "com.raldato.planyoo") "en" else "ch"
                )
            }
        // 2.设置语言
        val applyContext = AppUtils.attachBaseContext(base, language)
        // 3.返回处理 后的 Context
        super.attachBaseContext(applyContext)

    }

    override fun onCreate() {
        super.onCreate()
        // Runs before anything that reads ContextProvider.getGlobalContext, such as the testEnv
        // lookup below.
        ContextProvider.markSureContextInitIfCrashAutoAlive(this)

        //基本信息
        BuildConfigHelper.run {
            versionName = "1.8.22"
            versionCode = 1702
            applicationId = "com.raldato.plan"
        }

        LogUtils.d("StartUp", "JhbApplication - onCreate")

        // Read once at startup, so changing is_test_env only takes effect on the next launch.
        BuildConfigHelper.testEnv = SharePreferencesUtil.getBoolean(ContextProvider.getGlobalContext(), "is_test_env", false)
        //各种初始化
        LaunchingInitUtil.setup(this)

        // 进程级前后台追踪
        AppForegroundTracker.attach(this)
        // Called after attach so the tracker has the Application when process lifecycle events
        // start.
        AppForegroundTracker.registerProcessLifecycle()

        // 开屏广告: 注入 VIP 状态提供者
        SplashAdManager.setVipProvider {
            // Any error reading VIP state counts as non-VIP, so ads are not suppressed by a
            // failure.
            try {
                Sdks.account.isVip()
            } catch (_: Throwable) {
                false
            }
        }

        // 信息流广告: 注入 VIP 状态提供者
        FeedAdManager.setVipProvider {
            try {
                Sdks.account.isVip()
            } catch (_: Throwable) {
                false
            }
        }

        // 热启动全屏广告屏蔽场景注册 (见 Companion.hotSplashBlockedActivities)
        SplashAdManager.setHotSplashSceneBlocker {
            // Compares fully qualified class names as strings, so renaming or moving those
            // activities silently stops the blocking.
            JActivityManager.currentActivity?.javaClass?.name in hotSplashBlockedActivities
        }

        // 隐私协议拦截
        SplashAdManager.setPrivacyChecker { activity ->
            AgreementUtils.isAgreementOk(activity)
        }
        // Feed ads use the same agreement check as splash ads.
        FeedAdManager.setPrivacyChecker { activity ->
            AgreementUtils.isAgreementOk(activity)
        }

    }
}
