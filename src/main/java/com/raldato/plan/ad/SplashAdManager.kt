/*
 * Decides on each hot start whether to open SplashAdActivity, checking conditions in order and
 * logging the first that fails. The showing flag is set just before the activity is started and
 * cleared only by notifyAdFinished. If the ad screen never reports back, every later hot start is
 * skipped as already showing.
 */
package com.raldato.plan.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import com.raldato.plan.app.JActivityManager
import kotlin.random.Random

/**
 * 热启动开屏广告调度：配置开关、后台时长、当日次数、VIP、隐私、屏蔽场景、SDK 就绪和概率都满足时
 * 才打开 [SplashAdActivity]。
 */
object SplashAdManager {

    private const val TAG = "SplashAdManager"

    private var vipProvider: () -> Boolean = { false }
    private var sceneBlocker: () -> Boolean = { false }
    /**
     * Defaults to "not agreed", so no hot splash is shown until a checker is set.
     */
    private var privacyChecker: (Activity) -> Boolean = { false }

    /**
     * Volatile because tryShowHot and notifyAdFinished may run on different threads and must see
     * each other's writes.
     */
    @Volatile
    private var showing = false

    fun setVipProvider(provider: () -> Boolean) {
        vipProvider = provider
    }

    fun setHotSplashSceneBlocker(blocker: () -> Boolean) {
        sceneBlocker = blocker
    }

    fun setPrivacyChecker(checker: (Activity) -> Boolean) {
        privacyChecker = checker
    }

    fun tryShowHot(context: Context, bgDurationMs: Long) {
        val config = SplashAdConfig.read(context)
        val activity = JActivityManager.currentActivity
        val reason = when {
            showing -> "already showing"
            !config.enabled -> "disabled"
            // With hotIntervalMs 30000, a return after 20000 ms in the background is skipped.
            bgDurationMs < config.hotIntervalMs -> "background too short"
            SplashAdFrequency.todayHotShowCount(context) >= config.hotDailyMax -> "daily max reached"
            vipProvider() -> "vip"
            // A missing current activity counts as not agreed, because the checker needs an
            // Activity to ask.
            activity == null || !privacyChecker(activity) -> "privacy not agreed"
            sceneBlocker() -> "blocked scene"
            !AdSdkInitializer.isReady() -> "sdk not ready"
            Random.nextInt(100) >= config.probability -> "probability"
            else -> null
        }
        if (reason != null) {
            Log.d(TAG, "tryShowHot skipped: $reason")
            return
        }
        showing = true
        SplashAdActivity.startHot(context)
    }

    fun notifyAdFinished(mode: String) {
        Log.d(TAG, "notifyAdFinished mode=$mode")
        showing = false
    }
}
