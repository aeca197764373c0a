/*
 * Room entity for one group row, keyed by gid and indexed non-uniquely on create_time. Its
 * attributes are kept as a JSON string and parsed on demand into GroupAttributes.
 */
package com.raldato.plan.data.bean.team

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.effective.android.base.util.GsonUtils
import java.io.Serializable

@Entity(
    tableName = "GroupInfo",
    indices = [Index("create_time", unique = false, name = "group_create_time_index")]
)
class GroupInfo : Serializable {
    @PrimaryKey
    @NonNull
    var gid: String? = null
    var icon: String? = null
    var memberCount: Int? = 0
    var state: String? = null
    var title: String? = null
    var group_attributes: String? = null
    var create_time: String? = null

    /**
     * Parses group_attributes again on each call, so edits to the string show up at once.
     */
    fun getGroupAttributes() =
        GsonUtils.getObj(group_attributes, GroupAttributes::class.java)
}
