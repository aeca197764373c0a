/*
 * A locally stored clock-in draft. planId is the primary key, so each plan keeps at most one
 * draft; images and audio are kept as plain strings.
 */
package com.raldato.plan.data.bean

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 打卡草稿
 */
@Entity(tableName = "RecordDraft")
class RecordDraft {
    @NonNull
    @PrimaryKey
    lateinit var planId: String             //计划id
    var content: String? = null             //文本内容
    var imageList: String? = null           //打卡图片
    var audio: String? = null               //打卡语音
    var poi: String? = null                 //用户位置
    var timeClockStartTime: Long = 0        //计时开始时间
    var timeClockEndTime: Long = 0          //计时终止时间
    var timeClockDuration: Int = 0          //计时时长
}
