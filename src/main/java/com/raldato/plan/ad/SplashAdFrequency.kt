/*
 * Stores splash-ad frequency data in the private "splash_ad_freq" preferences. It keeps two
 * values: the time the app last went to the background, and a hot-start show count stored under a
 * per-day key built by dateKey. Counts for earlier days stay under their own keys, so a new day
 * reads 0.
 */
package com.raldato.plan.ad

import android.content.Context

import java.util.Calendar

/**
 * 开屏广告频控。
 *
 * 维护两类状态（SharedPreferences "splash_ad_freq"）：
 *  - **最后一次进入后台的时间戳**（[K_LAST_BG_TS]）— 用于计算距离上次进入后台多久
 *  - **热启动广告当日展示次数**（按 yyyyMMdd 维度）
 */
object SplashAdFrequency {

    private const val SP = "splash_ad_freq"
    private const val K_LAST_BG_TS = "last_bg_ts"
    private const val K_HOT_COUNT_PREFIX = "hot_count_"

    /** 当前距离上次进入后台的时长（毫秒）。从未记录过则返回 0 */
    fun backgroundDurationMs(context: Context, nowMs: Long = System.currentTimeMillis()): Long {
        val sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE)
        val last = sp.getLong(K_LAST_BG_TS, 0L)
        // A missing or non-positive stored time yields 0, the same as no elapsed time.
        if (last <= 0L) return 0L
        // Clamped so a clock moved backwards gives 0 rather than a negative value; for example,
        // last=1000 and now=4000 returns 3000.
        return (nowMs - last).coerceAtLeast(0L)
    }

    /** App 进入后台时调用，记录当前时间戳 */
    fun markEnteredBackground(context: Context, nowMs: Long = System.currentTimeMillis()) {
        val sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE)
        sp.edit().putLong(K_LAST_BG_TS, nowMs).apply()
    }

    /** 当日热启动广告展示次数 */
    fun todayHotShowCount(context: Context): Int {
        val sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE)
        return sp.getInt(K_HOT_COUNT_PREFIX + dateKey(), 0)
    }

    /** 热启动广告展示成功后调用，当日计数 +1 */
    fun recordHotShow(context: Context) {
        val sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE)
        // The key uses the date at the moment of the call, so a show counts toward the day
        // recordHotShow runs.
        val key = K_HOT_COUNT_PREFIX + dateKey()
        val current = sp.getInt(key, 0)
        sp.edit().putInt(key, current + 1).apply()
    }

    fun dateKey(cal: Calendar = Calendar.getInstance()): String {
        val year = cal.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so January (index 0) becomes 1 and is formatted as 01.
        val month = cal.get(Calendar.MONTH) + 1
        val day = cal.get(Calendar.DAY_OF_MONTH)
        // Zero padding keeps each key a fixed eight digits; String.format here uses the default
        // locale.
        return String.format("%04d%02d%02d", year, month, day)
    }
}
