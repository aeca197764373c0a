/*
 * Per-plan statistics looked up by planId, singly or for a list of ids, each as a blocking call or
 * as a Flowable that re-emits when the table changes. Insert replaces on key clash.
 */
package com.raldato.plan.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

import com.raldato.plan.data.bean.PlanStatistics

import io.reactivex.Flowable

@Dao
interface PlanStatisticsDao {

    @Query("select * from PlanStatistics where planId = :planId limit 1")
    fun loadStatistics(planId: String): PlanStatistics?

    @Query("select * from PlanStatistics where planId in (:list)")
    fun loadStatisticsList(list: List<String>): List<PlanStatistics>

    /**
     * Room expands the list into one bound parameter per id, as in loadStatisticsList. Ids with no
     * row are skipped, so the result can be shorter than the input, and its order is not tied to
     * it.
     */
    @Query("select * from PlanStatistics where planId in (:list)")
    fun loadStatisticsListRx(list: List<String>): Flowable<List<PlanStatistics>>

    /**
     * Emits nothing while the plan has no statistics row.
     */
    @Query("select * from PlanStatistics where planId = :planId limit 1")
    fun loadStatisticsRx(planId: String): Flowable<PlanStatistics>

    @Query("select * from PlanStatistics")
    fun loadAllStatisticsRx(): Flowable<List<PlanStatistics>>

    @Insert(onConflict = REPLACE)
    fun insert(statistics: PlanStatistics)

    @Delete
    fun delete(statistics: PlanStatistics)

}
