/*
 * Queries check-in records by plan, user and clockInDate, and most reads keep only state = 0.
 * Sorting is mostly clockInDate then createTime, both descending: latest day first, latest created
 * within a day. Rows whose updateTime is 0 are read by the local loaders. deleteUploadRecords
 * removes a plan's other rows, and updateRecordTime returns all of a plan's rows to that set.
 * Writes replace on primary-key clash; deletes go by entity key, id list or planId.
 */
package com.raldato.plan.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

import com.raldato.plan.data.bean.Record

import io.reactivex.Flowable

@Dao
interface RecordDao {

    /**
     * Rows dated 10 and 12 give the one dated 12; two rows dated 12 give the one with the larger
     * createTime. Null when nothing matches.
     */
    @Query("select * from Record where planId = :planId and userId=:uid and state=0  order by clockInDate desc,createTime desc limit 1")
    fun loadMyLastRecord(planId: String, uid: String): Record?

    @Query("select * from Record where planId = :planId order by updateTime desc limit 1")
    fun loadLastUpdateRecord(planId: String): Record?

    @Query("select * from Record where planId = :planId  and state = 0 and clockInDate>=:startDate order by createTime desc")
    fun loadRecordsFromStartDate(planId: String, startDate: Long): Flowable<List<Record>>

    /**
     * Overload with uid first; startDate is inclusive, so a record dated exactly startDate is
     * included.
     */
    @Query("select * from Record where planId = :planId and userId = :uid and state = 0 and clockInDate>=:startDate order by createTime desc")
    fun loadRecordsFromStartDate(uid: String, planId: String, startDate: Long): Flowable<List<Record>>

    @Query("select * from Record where planId = :planId and userId = :uid  and state = 0 and clockInDate=:clockInDate order by createTime desc")
    fun loadRecordsByUidDate(uid: String, planId: String, clockInDate: Long): Flowable<List<Record>>

    /**
     * Paged across all the user's plans: limit 20 with offset 40 returns rows 41 to 60, and an
     * offset past the end gives an empty list.
     */
    @Query("select * from Record where  userId = :uid and state = 0 order by clockInDate desc,createTime desc limit:limit offset:offset")
    fun loadRecordsByUid(uid: String, limit: Int, offset: Int): List<Record>


    /**
     * Unlike the overload above, matches every plan of the user on that exact clockInDate.
     */
    @Query("select * from Record where  userId = :uid and state = 0 and clockInDate = :clockTime order by createTime desc")
    fun loadRecordsByUidDate(uid: String, clockTime: Long): Flowable<List<Record>>

    /**
     * Exact clockInDate match; only the first matching row is returned, null when there is none.
     */
    @Query("select * from Record where planId = :planId and userId = :uid and state = 0 and clockInDate = :clockTime limit 1")
    fun loadRecord(uid: String, planId: String, clockTime: Long): Record?

    @Query("select * from Record where recordId = :recordId")
    fun loadRecordById(recordId: String): Record?

    @Query("select * from Record where planId = :planId and state = 0  order by clockInDate desc, createTime desc")
    fun loadRecords(planId: String): Flowable<List<Record>>

    /**
     * At most 10 rows; since clockInDate is fixed, only createTime sets the order.
     */
    @Query("select * from Record where planId = :planId  and state = 0  and clockInDate=:clockInDate order by clockInDate desc, createTime desc limit 10")
    fun loadRecordsByDate(planId: String, clockInDate: Long): Flowable<List<Record>>

    @Query("select * from Record where planId = :planId and userId = :uid and state = 0 order by clockInDate desc,createTime desc")
    fun loadPlanRecordsByUid(uid: String, planId: String): Flowable<List<Record>>

    @Query("select * from Record where planId = :planId and userId = :uid and state = 0 order by clockInDate desc,createTime desc")
    fun loadPlanRecordsByUidBlock(uid: String, planId: String): List<Record>

    /**
     * This loader and loadLocalRecords run the same query for one plan's rows with updateTime 0.
     */
    @Query("select * from Record where planId = :planId and state = 0  and updateTime=0 order by clockInDate desc, createTime desc")
    fun loadLocalRecordsBlock(planId: String): List<Record>

    @Query("select * from Record where planId = :planId and state = 0  and updateTime=0 order by clockInDate desc, createTime desc")
    fun loadLocalRecords(planId: String): Flowable<List<Record>>

    /**
     * Same updateTime 0 set across every plan and user.
     */
    @Query("select * from Record where  state = 0  and updateTime=0 order by clockInDate desc, createTime desc")
    fun loadAllLocalRecords(): List<Record>


    @Insert(onConflict = REPLACE)
    fun insert(record: Record)

    @Insert(onConflict = REPLACE)
    fun insert(records: List<Record>)

    @Delete
    fun delete(record: Record)

    @Delete
    fun delete(record: List<Record>)

    /**
     * An empty list deletes nothing, and ids with no row are ignored.
     */
    @Query("DELETE FROM Record WHERE recordId in (:list)")
    fun deleteByIds(list: List<String>)

    /**
     * Removes every record of the plan, whatever its state or updateTime.
     */
    @Query("DELETE FROM Record WHERE planId = :planId")
    fun deleteByPlanId(planId: String)

    /**
     * Leaves only the rows with updateTime 0, which the local loaders still return.
     */
    @Query("DELETE FROM Record where planId = :planId  and updateTime!= 0 ")
    fun deleteUploadRecords(planId: String)


    /**
     * The key is wrapped in % on both sides, so % or _ inside it act as wildcards and ASCII case
     * is ignored. An empty key matches every non-null attributes value, and no state filter
     * applies.
     */
    @Query("select * from Record where  userId = :uid and attributes like '%' || :key || '%' order by clockInDate desc,createTime desc ")
    fun loadAllRecordsLike(uid: String, key: String): List<Record>


    /**
     * Sets updateTime to 0 on every record of the plan, so deleteUploadRecords keeps them all and
     * the local loaders return those with state 0.
     */
    @Query("update Record set `updateTime` =0 where `planId`==:planId")
    fun updateRecordTime(planId: String)

}
