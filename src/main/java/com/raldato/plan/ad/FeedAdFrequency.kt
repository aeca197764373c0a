/*
 * Keeps the feed ad's daily show counter and the time of the last user close in a
 * SharedPreferences file separate from the config. Counts live under one key per local calendar
 * day, so a new day starts at zero with no reset step. The close time is a single value that each
 * recordClose overwrites, and isInCloseWindow compares it against a cooldown given in hours.
 */
package com.raldato.plan.ad

import android.content.Context
import java.util.Calendar

/**
 * Feed 广告运行时状态管理——日展示次数统计 + 关闭窗口判定。
 *
 * 走独立 SP 文件（feed_ad_freq），与 [com.raldato.plan.ad.FeedAdConfig] 的配置缓存隔离。
 */
object FeedAdFrequency {

    private const val SP = "feed_ad_freq"
    private const val K_COUNT_PREFIX = "show_count_"
    private const val K_LAST_CLOSE_TIME = "last_close_time"

    /** "yyyyMMdd" 格式，日期切换即视为新一天。 */
    private fun dateKey(cal: Calendar): String {
        val y = cal.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, hence the + 1.
        val m = cal.get(Calendar.MONTH) + 1
        val d = cal.get(Calendar.DAY_OF_MONTH)
        return String.format("%04d%02d%02d", y, m, d)
    }

    /** 返回今天已成功展示的 feed 广告次数。 */
    fun todayShowCount(context: Context): Int {
        val sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE)
        // Keys from earlier days are never read again once the date changes.
        return sp.getInt(K_COUNT_PREFIX + dateKey(Calendar.getInstance()), 0)
    }

    /**
     * 记录一次成功展示。
     * 写入 = 读旧 + 1。
     */
    fun recordShow(context: Context) {
        val sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE)
        val key = K_COUNT_PREFIX + dateKey(Calendar.getInstance())
        // The count is read and written in separate steps, each time under today's key.
        val current = sp.getInt(key, 0)
        sp.edit().putInt(key, current + 1).apply()
    }

    /**
     * 记录一次用户关闭，供 [isInCloseWindow] 判定冷却窗口。
     */
    fun recordClose(context: Context) {
        context.getSharedPreferences(SP, Context.MODE_PRIVATE)
            .edit()
            .putLong(K_LAST_CLOSE_TIME, System.currentTimeMillis())
            .apply()
    }

    /**
     * 当前是否处于「用户关闭广告后的冷却窗口」内。
     *
     * @param closeHour 冷却小时数；<=0 视为不启用冷却
     */
    fun isInCloseWindow(context: Context, closeHour: Int): Boolean {
        if (closeHour <= 0) return false
        val sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE)
        val lastClose = sp.getLong(K_LAST_CLOSE_TIME, 0L)
        // With no close ever recorded, there is no cooldown.
        if (lastClose <= 0L) return false
        // The Long literals keep the product out of Int range. For example, closeHour 24 gives
        // 86,400,000 ms, so a close 23 hours ago is still inside the window.
        val windowMs = closeHour * 60L * 60L * 1000L
        return System.currentTimeMillis() - lastClose < windowMs
    }
}
