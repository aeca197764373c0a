package com.raldato.plan.data.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * visibleToExecutor defaults to 1, so a new reward is visible to the executor unless it is set to
 * 0.
 */
class RewardInfo : Serializable {
    // 奖励的 uuid
    @Expose
    @SerializedName("rid")
    var rid: String? = null

    //  奖励目标，（最快实现目标）
    @Expose
    @SerializedName("target")
    var targetPoints: Int = 0

    // 达成后给大家的神秘奖励
    @Expose
    @SerializedName("rewardcontent")
    var rewardContent: String? = null

    // 奖励的状态  1: 未完成 2：完成  3：作废  4：就是普通的任务奖励
    @Expose
    @SerializedName("state")
    var state: Int = 0

    // 0 对谁都不可见  1 对执行者可见
    @Expose
    @SerializedName("visible")
    var visibleToExecutor: Int = 1

    /**
     * 判断奖励内容是否相同
     * @param other 待比较的奖励信息
     * @return 如果内容相同，返回 true，否则返回 false
     */
    fun contentSame(other: RewardInfo?): Boolean {
        // Ignores rid and state, so rewards differing only there count as equal. A null other
        // gives false.
        return (other != null && targetPoints == other.targetPoints && rewardContent == other.rewardContent && visibleToExecutor == other.visibleToExecutor)
    }

    /**
     * 判断是否设置了奖励内容和目标点数
     * @return 如果已设置，返回 true，否则返回 false
     */
    val isSet: Boolean
        get() = (rewardContent != null && targetPoints > 0)
}
