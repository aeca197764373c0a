/*
 * Room DAO for groups: inserts replace on primary-key clash, delete matches by primary key, and
 * the Flowable loaders re-emit when GroupInfo changes.
 */
package com.raldato.plan.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

import com.raldato.plan.data.bean.team.GroupInfo

import io.reactivex.Flowable

@Dao
interface GroupInfoDao {
    /**
     * When no row has that gid, the Flowable emits nothing rather than null.
     */
    @Query("select * from GroupInfo where gid==:groupId ")
    fun loadGroupById(groupId : String): Flowable<GroupInfo>

    @Insert(onConflict = REPLACE)
    fun insert(groupInfo : GroupInfo)

    @Delete
    fun delete(groupInfo : GroupInfo)

    @Insert(onConflict = REPLACE)
    fun insert(list: List<GroupInfo>)

    @Query("select * from GroupInfo where state=='0' order by  create_time desc")
    fun loadAllGroup(): Flowable<List<GroupInfo>>

}
