/*
 * Reads and writes PlanExt rows keyed by extPlanId, which hold a plan's closed flag and ordering
 * values. Single-column updates change those values in place, and the two max loaders return the
 * current highest order values.
 */
package com.raldato.plan.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

import com.raldato.plan.data.bean.PlanExt

import io.reactivex.Flowable

@Dao
interface PlanExtDao {
    /**
     * Emits nothing while no row matches, whereas loadExt returns null.
     */
    @Query("select * from PlanExt where extPlanId = :planId limit 1")
    fun loadExtRx(planId: String): Flowable<PlanExt>

    @Query("select * from PlanExt where extPlanId = :planId limit 1")
    fun loadExt(planId: String): PlanExt?

    @Insert(onConflict = REPLACE)
    fun insert(ext: PlanExt):Long

    @Insert(onConflict = REPLACE)
    fun insert(ext: List<PlanExt> )

    @Delete
    fun delete(ext: PlanExt)

    /**
     * Room binds the Boolean as 1 or 0; nothing changes when the plan has no PlanExt row.
     */
    @Query("update PlanExt set isClosed =:closed where extPlanId =:planId")
    fun planClosed(planId: String, closed: Boolean)

    @Query("update PlanExt set operationOrder =:operationOrder where extPlanId =:planId")
    fun setOperationOrder(planId: String, operationOrder: Float)


    /**
     * Row with the largest operationTodayOrder; ties return any one of them. Both loaders return
     * null while the table is empty.
     */
    @Query("select * from PlanExt order by  operationTodayOrder desc  limit 1")
    fun loadExtMaxTodayOrder(): PlanExt?

    @Query("select * from PlanExt order by  operationOrder desc  limit 1")
    fun loadExtMaxWholeOrder(): PlanExt?

}
