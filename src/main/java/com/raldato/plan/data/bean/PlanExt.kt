/*
 * A Room table of per-plan extension values keyed by extPlanId, which PlanAndExt embeds next to
 * the plan columns.
 */
package com.raldato.plan.data.bean

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(
    tableName = "PlanExt",
    indices = [
        Index(name = "plan_ext_plan_id_index", value = ["extPlanId"])
    ]
)
class PlanExt : Serializable {

    @PrimaryKey
    @NonNull
    var extPlanId: String? = null

    @NonNull
    var isClosed: Boolean = false

    var categoryId: Int? = null

    /**
     * Not stored as a column, so it is lost on every database round trip.
     */
    @Ignore
    var lastCategoryId: Int? = null

    /**
     * The comparators in PlanAndExt treat null or any value of zero or below as having no order.
     */
    var operationOrder: Float? = null

    var operationTodayOrder: Float? = null

    override fun toString(): String {
        return "PlanExt(extPlanId=$extPlanId, isClosed=$isClosed, groupId=$categoryId)"
    }

}
