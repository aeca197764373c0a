/*
 * Reminder times per plan are read live or blocking by planId, or all at once. Inserts replace on
 * key clash, and rows are changed in place by key or by planId.
 */
package com.raldato.plan.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

import com.raldato.plan.data.bean.RemindTime

import io.reactivex.Flowable

@Dao
interface RemindTimeDao {
    @Query("select * from RemindTime where planId = :planId")
    fun queryByPlan(planId: String): Flowable<List<RemindTime>>

    @Query("select * from RemindTime where planId = :planId")
    fun queryByPlanSync(planId: String): List<RemindTime>

    @Query("select * from RemindTime")
    fun loadAll(): List<RemindTime>

    @Insert(onConflict = REPLACE)
    fun insert(remindTime: RemindTime)

    @Insert(onConflict = REPLACE)
    fun insert(remindTimes: List<RemindTime>)

    @Delete
    fun delete(remindTime: RemindTime)

    /**
     * Sets eventId and open together in one statement for the row with this key.
     */
    @Query("update RemindTime set `eventId` =:eventId , `open` =:open where `key`==:key")
    fun updateOpenStatus(key: String, eventId: Long, open: Boolean)

    /**
     * Renames every reminder of the plan; nothing changes when the plan has none.
     */
    @Query("update RemindTime set `planName` =:planName where `planId`==:planId")
    fun updateRemindName(planId: String,planName: String)
}
