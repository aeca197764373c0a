/*
 * Room entity storing one reminder schedule per key, with plan details, the time as separate hour
 * and minute strings, and an on/off flag.
 */
package com.raldato.plan.data.bean

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "RemindTime")
class RemindTime(
    //  key planId+复写id
    @PrimaryKey @NonNull var key: String,
    var planId: String?,
    var planName: String?,
    var planIcon: String?,
    var dayFrequency: String?,
    var hourTime: String?,
    var minuteTime: String?,
    // 是否打开提醒
    var open: Boolean,
    var eventId: Long,
    var strong: Boolean,
    var ta: Boolean
)
