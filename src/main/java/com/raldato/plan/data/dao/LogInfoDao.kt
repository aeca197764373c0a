/*
 * Stores log entries and reads back at most the 100 newest by createTime, as a Flowable that
 * re-emits on each insert or delete, or as a blocking list.
 */
package com.raldato.plan.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

import com.raldato.plan.data.bean.LogInfo

import io.reactivex.Flowable

@Dao
interface LogInfoDao {

    @Query("select * from LogInfo  order by  createTime desc limit 100" )
    fun loadAll() : Flowable<List<LogInfo>>

    @Query("select * from LogInfo  order by  createTime desc limit 100" )
    fun loadAllLog() : List<LogInfo>

    @Insert(onConflict = REPLACE)
    fun insert(entity : LogInfo)

    @Query("DELETE FROM LogInfo")
    fun deleteAll()

}
