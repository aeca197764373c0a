/*
 * Extends PlanInfo with an embedded PlanExt, so a Room query can return a plan together with its
 * extension columns. Both comparators sort plans the same way, one by the overall order and one by
 * today's order.
 */
package com.raldato.plan.data.bean

import androidx.room.Embedded
import androidx.room.Entity
import java.util.Comparator

@Entity
open class PlanAndExt: PlanInfo() {

    @Embedded
    var ext: PlanExt? = null

    /**
     * Returns 0F when ext or its order is null, the same value that counts as having no order.
     */
    val orderValue: Float get() {
        return ext?.operationOrder ?: 0F
    }

    val todayOrderValue: Float get() {
        return ext?.operationTodayOrder ?: 0F
    }

    fun isOrderNotEmpty(): Boolean {
        return (ext?.operationOrder ?: 0F) > 0F
    }

    fun isOrderTodayNotEmpty(): Boolean {
        return (ext?.operationTodayOrder ?: 0F) > 0F
    }

    /**
     * Plans with a positive order come first, the higher value ahead. If neither has one, or both
     * have the same value, the newer createTime comes first. Null elements go last. For example,
     * orders 5.0 and 2.0 sort as 5.0, 2.0, and order 3.0 sorts ahead of a null or zero order.
     */
    class PlanOperationComparator : Comparator<PlanAndExt> {
        override fun compare(o1: PlanAndExt?, o2: PlanAndExt?): Int {
            val p1 = o1 ?: return 1
            val p2 = o2 ?: return -1
            if (p1.isOrderNotEmpty() && p2.isOrderNotEmpty()) {
                // isOrderNotEmpty has already required a non-null ext and order for both plans, so
                // these !! do not throw.
                val c = p2.ext?.operationOrder!!.compareTo(p1.ext?.operationOrder!!)
                if (c != 0) return c
            } else if (p1.isOrderNotEmpty()) {
                return -1
            } else if (p2.isOrderNotEmpty()) {
                return 1
            }
            return p2.createTime.compareTo(p1.createTime)
        }
    }

    /**
     * Uses the same rules as PlanOperationComparator, but with operationTodayOrder.
     */
    class PlanOperationTodayComparator : Comparator<PlanAndExt> {
        override fun compare(o1: PlanAndExt?, o2: PlanAndExt?): Int {
            val p1 = o1 ?: return 1
            val p2 = o2 ?: return -1
            if (p1.isOrderTodayNotEmpty() && p2.isOrderTodayNotEmpty()) {
                val c = p2.ext?.operationTodayOrder!!.compareTo(p1.ext?.operationTodayOrder!!)
                if (c != 0) return c
            } else if (p1.isOrderTodayNotEmpty()) {
                return -1
            } else if (p2.isOrderTodayNotEmpty()) {
                return 1
            }
            return p2.createTime.compareTo(p1.createTime)
        }
    }

}
