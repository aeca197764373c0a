/*
 * Room table of plan invites, one row per plan, keyed by targetId stored in the planId column.
 */
package com.raldato.plan.data.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "PlanInviteInfo")
class PlanInviteInfo (
    @PrimaryKey @ColumnInfo(name = "planId") var targetId: String,
    var userId: String?,
    var deal: String?,
    var type: Int
)
