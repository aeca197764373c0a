/*
 * A Room row in the LogInfo table, keyed by createTime, so each entry needs a distinct time.
 */
package com.raldato.plan.data.bean

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "LogInfo")
class LogInfo {
    @PrimaryKey
    @NonNull
    var createTime: Long = 0L
    var tag: String = ""
    var message: String = ""
    var status: Int = 1
}
