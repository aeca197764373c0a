/*
 * Holds a Gson-mapped supervision result and turns its star count into a rating label.
 */
package com.raldato.plan.data.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RecordSuperviseScore(
    @SerializedName("supervise_set")
    var superviseSet: Boolean,
    @SerializedName("supervise_score")
    var superviseScore: Int,
    @SerializedName("supervise_star")
    var superviseStar : Int,

): Serializable {
    /**
     * Stars 1 to 5 map to labels from failing to excellent; any other value, such as 0 or 6,
     * yields null.
     */
    fun getScoreDesc(): String? {
        return when (superviseStar) {
            1 -> "不合格"
            2 -> "一般"
            3 -> "合格"
            4 -> "好"
            5 -> "优秀"
            else -> null
        }
    }
}
