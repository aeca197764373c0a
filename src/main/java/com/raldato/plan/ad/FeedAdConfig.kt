/*
 * Persists the feed ad settings in a private SharedPreferences file and reads them back as one
 * Snapshot. update clamps the numbers before writing, and read clamps them again on the way out. A
 * Snapshot therefore holds insertIndex, dailyMax and closeHour of at least 0 and probability
 * within 0..100, whatever is stored. supportType is stored as the raw comma-separated string and
 * is parsed into a set of ints only by read.
 */
package com.raldato.plan.ad

import android.content.Context
import android.util.Log

/**
 * Feed 广告运行时配置（本地缓存）。
 *
 * 字段语义：
 * - enabled: 总开关
 * - insertIndex: 期望插入位置
 * - dailyMax: 单日最大展示次数
 * - supportType: 支持的广告类型（CSV）
 * - probability: 概率 0-100
 * - closeHour: 关闭行为——关闭后多少小时不再插入新广告（0 表示不启用冷却）
 */
object FeedAdConfig {

    private const val TAG = "FeedAdConfig"
    private const val SP = "feed_ad_config"

    private const val K_ENABLED = "enabled"
    private const val K_INSERT_INDEX = "insert_index"
    private const val K_DAILY_MAX = "daily_max"
    private const val K_SUPPORT_TYPE = "support_type"
    private const val K_PROBABILITY = "probability"
    private const val K_CLOSE_HOUR = "close_hour"

    /** 运行时配置快照。 */
    data class Snapshot(
        val enabled: Boolean,
        val insertIndex: Int,
        val dailyMax: Int,
        val probability: Int,
        val closeHour: Int,
        /** 解析后的支持类型集合，如 {2, 3}。 */
        val supportTypes: Set<Int>,
    )

    fun read(context: Context): Snapshot {
        val sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE)
        val enabled = sp.getBoolean(K_ENABLED, false)
        /**
         * Missing keys fall back to these defaults: insert index 1, 5 shows a day, probability 50,
         * a 24-hour close cooldown, types "2,3", and disabled.
         */
        val insertIndex = sp.getInt(K_INSERT_INDEX, 1).coerceAtLeast(0)
        val dailyMax = sp.getInt(K_DAILY_MAX, 5).coerceAtLeast(0)
        val probability = sp.getInt(K_PROBABILITY, 50).coerceIn(0, 100)
        val closeHour = sp.getInt(K_CLOSE_HOUR, 24).coerceAtLeast(0)
        val supportTypes = parseTypes(sp.getString(K_SUPPORT_TYPE, DEFAULT_SUPPORT_TYPE))
        return Snapshot(enabled, insertIndex, dailyMax, probability, closeHour, supportTypes)
    }

    /**
     * Values given here replace all six stored keys at once. Negative numbers are stored as 0, and
     * probability is clamped to 0..100; for example, 150 is stored as 100.
     */
    fun update(
        context: Context,
        enabled: Boolean,
        insertIndex: Int,
        dailyMax: Int,
        probability: Int,
        closeHour: Int,
        supportType: String,
    ) {
        Log.d(
            TAG,
            "update enabled=$enabled insertIndex=$insertIndex dailyMax=$dailyMax " +
                "probability=$probability closeHour=$closeHour supportType=$supportType",
        )
        // The supportType string is written without checks. Malformed entries are filtered out
        // only later, when read parses it.
        context.getSharedPreferences(SP, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(K_ENABLED, enabled)
            .putInt(K_INSERT_INDEX, insertIndex.coerceAtLeast(0))
            .putInt(K_DAILY_MAX, dailyMax.coerceAtLeast(0))
            .putInt(K_PROBABILITY, probability.coerceIn(0, 100))
            .putInt(K_CLOSE_HOUR, closeHour.coerceAtLeast(0))
            .putString(K_SUPPORT_TYPE, supportType)
            .apply()
    }

    private fun parseTypes(raw: String?): Set<Int> {
        // The default "2,3" applies only when the key is absent. An explicitly stored blank string
        // yields an empty set.
        if (raw.isNullOrBlank()) return emptySet()
        // Pieces that are not integers are dropped, and duplicates collapse. For example, " 2,
        // x,3,2" gives {2, 3}.
        return raw.split(",").mapNotNull { it.trim().toIntOrNull() }.toSet()
    }

    private const val DEFAULT_SUPPORT_TYPE = "2,3"
}
