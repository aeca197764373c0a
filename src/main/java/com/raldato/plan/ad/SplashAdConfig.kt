/*
 * Stores the splash ad switch and limits in a private SharedPreferences file and returns them as a
 * Snapshot. Only probability is clamped to 0..100, on both write and read. The hot interval and
 * daily limit are stored and returned exactly as given, negatives included.
 */
package com.raldato.plan.ad

import android.content.Context

/**
 * 开屏广告运行时配置。
 *
 * 字段：
 * - enabled: 总开关
 * - hotIntervalMs: 后台超过多少毫秒才触发热启广告
 * - hotDailyMax: 每日热启开屏最大次数
 * - probability: 每次达到触发条件时的展示概率（0-100）
 */
object SplashAdConfig {

    data class Snapshot(
        val enabled: Boolean,
        val hotIntervalMs: Long,
        val hotDailyMax: Int,
        val probability: Int,
    )

    private const val SP = "splash_ad_config"

    private const val K_ENABLED = "enabled"
    private const val K_HOT_INTERVAL = "hot_interval_ms"
    private const val K_HOT_DAILY_MAX = "hot_daily_max"
    private const val K_PROBABILITY = "probability"

    fun read(context: Context): Snapshot {
        val sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE)
        // Unset keys give these defaults: disabled, a 60,000 ms background interval, 5 hot
        // splashes a day, and probability 50.
        return Snapshot(
            enabled = sp.getBoolean(K_ENABLED, false),
            hotIntervalMs = sp.getLong(K_HOT_INTERVAL, 60_000L),
            hotDailyMax = sp.getInt(K_HOT_DAILY_MAX, 5),
            probability = sp.getInt(K_PROBABILITY, 50).coerceIn(0, 100),
        )
    }

    fun update(
        context: Context,
        enabled: Boolean,
        hotIntervalMs: Long,
        hotDailyMax: Int,
        probability: Int,
    ) {
        // apply commits to disk asynchronously, but the in-memory preferences update at once. A
        // read right after update in the same process therefore sees the new values.
        context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit()
            .putBoolean(K_ENABLED, enabled)
            .putLong(K_HOT_INTERVAL, hotIntervalMs)
            .putInt(K_HOT_DAILY_MAX, hotDailyMax)
            .putInt(K_PROBABILITY, probability.coerceIn(0, 100))
            .apply()
    }
}
