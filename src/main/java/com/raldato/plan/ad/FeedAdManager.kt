/*
 * Runs a fixed chain of checks for a feed ad and logs the first one that fails as the reason.
 * Every path ends in callback(null), so callers always receive null. The privacy hook defaults to
 * "not agreed", so until setPrivacyChecker is called, any load that gets past the switch and VIP
 * checks stops there.
 */
package com.raldato.plan.ad

import android.app.Activity
import android.util.Log
import kotlin.random.Random

/**
 * 信息流广告调度：配置开关、VIP、隐私、关闭冷却、当日次数、SDK 就绪和概率都满足时才请求广告，
 * 结果（或 null）交给回调。
 */
object FeedAdManager {

    private const val TAG = "FeedAdManager"

    private var vipProvider: () -> Boolean = { false }
    private var privacyChecker: (Activity) -> Boolean = { false }

    fun setVipProvider(provider: () -> Boolean) {
        vipProvider = provider
    }

    fun setPrivacyChecker(checker: (Activity) -> Boolean) {
        privacyChecker = checker
    }

    fun load(activity: Activity, callback: (FeedAdData?) -> Unit) {
        val config = FeedAdConfig.read(activity)
        val reason = when {
            !config.enabled -> "disabled"
            vipProvider() -> "vip"
            !privacyChecker(activity) -> "privacy not agreed"
            FeedAdFrequency.isInCloseWindow(activity, config.closeHour) -> "closed recently"
            FeedAdFrequency.todayShowCount(activity) >= config.dailyMax -> "daily max reached"
            !AdSdkInitializer.isReady() -> "sdk not ready"
            // nextInt(100) gives 0 to 99, so probability 30 lets 30 of the 100 draws through; 0
            // blocks all of them and 100 or more lets all of them through.
            Random.nextInt(100) >= config.probability -> "probability"
            // No ad source adapts the SDK's native ads to FeedAdData, so nothing can be filled.
            else -> "no fill"
        }
        Log.d(TAG, "load: no ad ($reason)")
        callback(null)
    }
}
