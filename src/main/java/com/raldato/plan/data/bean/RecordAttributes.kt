/*
 * Holds the parsed clock-in attributes: text, media, place, plan goal and target count, supervise
 * score and timer values. Record parses these from, and writes them back to, its attributes JSON
 * string.
 */
package com.raldato.plan.data.bean

import java.io.Serializable

/*
 * 打卡记录的属性
 */
class RecordAttributes : Serializable {
    var type: Int = 0                   //打卡类型
    var title: String? = null           //打卡标题
    var content: String? = null         //打卡内容
    var planName: String? = null        //计划名称
    var audios: List<RecordMedia>? = null  //音频
    var medias: List<RecordMedia>? = null//图片列表
    var poi: String? = null             //打卡地点
    var startOfDay: Int = 0
    var planGoal: PlanGoal? = null      //计划目标
    var planTargetCount: PlanTargetCount? = null //计划目标计数
    var addac: Int = 0
    var supervise: RecordSuperviseScore? = null  //监督分数
    var timeClockStartTime: Long = 0
    var timeClockEndTime: Long = 0
    var timeClockDuration: Int = 0
    var publishplanid: String? = null       //打卡挑战
    var groupid: String? = null             //群id
    var assetId: String? = null

    /**
     * Only the first audio is used. Both null and an empty list give null.
     */
    val audioMedia: RecordMedia? get() {
        return if (!audios.isNullOrEmpty()) {
            audios!![0]
        } else {
            null
        }
    }

    val imageMedias: List<RecordMedia>? get() {
        return medias
    }

    /**
     * Built only when the duration is positive, so a record with a duration of 0 has no timer data
     * even if start and end are set.
     */
    val timeClockData: RecordTimeClockData? get() {
        return if (timeClockDuration > 0) {
            RecordTimeClockData(timeClockDuration, timeClockStartTime, timeClockEndTime)
        } else {
            null
        }
    }
}
