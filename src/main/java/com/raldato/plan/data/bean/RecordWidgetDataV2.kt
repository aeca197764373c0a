/*
 * Room entity in table RecordWidgetDataV2 holding one row per home-screen widget, keyed by
 * widgetId, with the target id and display details.
 */
package com.raldato.plan.data.bean

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

import java.io.Serializable

@Entity(tableName = "RecordWidgetDataV2")
class RecordWidgetDataV2(
    @PrimaryKey @NonNull var widgetId: Int,  // 桌面小组件 widget id
    var targetId: String        // 计划、项目、根节点 计划
) : Serializable {
    /**
     * Same fields as RecordWidgetData, stored in a separate table.
     */
    var uid: String? = null
    var userName: String? = null
    var userImg: String? = null
    var targetName: String? = null
    var recordId: String? = null
    var recordContent: String? = null
    var recordImg: String? = null
    var recordTime: String? = null
    var type: Int = 0
}
