/*
 * Room DAO over PlanInfo. Most list queries left-join PlanExt on planId = extPlanId, so each plan
 * comes with its extension row when one exists. A plan counts as open when the joined isClosed is
 * NULL, which covers plans with no PlanExt row, or 0. Lists are split by type and sorted newest
 * createTime first. Flowable loaders re-emit when either joined table changes, and the other
 * loaders run once. Single-column updates change one field of one plan without rewriting the row.
 */
package com.raldato.plan.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.PlanInfo

import io.reactivex.Flowable

@Dao
interface PlanInfoDao {

    @Query("select * from PlanInfo where planId = :planId limit 1")
    fun loadPlanSync(planId: String): PlanInfo?


    @Query("select * from PlanInfo where planId = :planId limit 1")
    fun loadPlan(planId: String): Flowable<PlanInfo>

    @Query("select * from " +
            "PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId " +
            "where p.planId =:planId")
    /**
     * A plan with no PlanExt row still comes back, with every PlanExt column NULL; with no
     * matching plan the Flowable emits nothing.
     */
    fun loadPlanAndExt(planId: String): Flowable<PlanAndExt>

    @Query("select * from " +
            "PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId " +
            "where  (type!=4 and type!=5 ) " +
            " and (e.isClosed is NULL or e.isClosed == 0) order by createTime desc")
    /**
     * Keeps every type except 4 and 5 and uses the same open test, so a type 3 plan with no
     * PlanExt row is included.
     */
    fun loadAllPlans(): Flowable<List<PlanAndExt>>
    //查询所有未关闭的监督计划列表
    @Query("select * from " +
            "PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId " +
            "where  (type = 1) " +
            " and (e.isClosed is NULL or e.isClosed == 0) order by createTime desc")
    /**
     * Blocking form for type 1 plans; unlike loadSupervisePlans, no frequency filter applies.
     */
    fun loadAllSupervisePlans(): List<PlanAndExt>

    /**
     * No join and no closed test, so closed plans of that creator and type come back too.
     */
    @Query("select * from PlanInfo where creatorId = :uid and type = :type order by createTime desc")
    fun loadPlansSync(uid: String, type: Int): List<PlanInfo>

    /**
     * 加载个人计划 ：type 为 0
     */
    @Query("select * from " +
            "PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId " +
            "where (type == 0 ) " +
            " and (frequencyType != 0 or (frequency & :frequency and frequencyType = 0)) " +
            " and (e.isClosed is NULL or e.isClosed == 0) " +
            " order by createTime desc")
    /**
     * frequencyType other than 0 passes. frequencyType 0 needs a shared set bit: stored 3 with
     * argument 6 gives 3 & 6 = 2, kept; stored 1 gives 0, dropped.
     */
    fun loadPersonPlans(frequency: Int): Flowable<List<PlanAndExt>>


    /**
     * 加载监督计划
     */
    @Query("select * from " +
            "PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId " +
            "where  (type = 1) " +
            " and (frequencyType != 0 or (frequency & :frequency and frequencyType = 0)) " +
            " and (e.isClosed is NULL or e.isClosed == 0) order by createTime desc")
    /**
     * Same frequency bit test and open test as loadPersonPlans, applied to type 1.
     */
    fun loadSupervisePlans(frequency: Int): Flowable<List<PlanAndExt>>

    /**
     * 加载组织计划
     */
    @Query("select * from " +
            "PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId " +
            "where p.type == 3 and (e.isClosed is NULL or e.isClosed == 0) order by p.createTime desc")
    fun loadGroupPlans(): Flowable<List<PlanAndExt>>


    /**
     * 加载某个组织的全部计划
     */
    @Query("select * from " +
            "PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId " +
            "where  p.groupOrgId=:gid")
    /**
     * The join filters nothing here, so closed and open plans of the group come back alike, in no
     * set order.
     */
    fun loadGroupPlansByGid(gid: String): List<PlanInfo>



    @Query("select * from " +
            "PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId " +
            "where p.type == 2 and (e.isClosed is NULL or e.isClosed == 0) order by p.createTime desc")
    fun loadSharePlans(): Flowable<List<PlanAndExt>>


    /**
     * These update queries match by planId; when no plan has that id, nothing changes and no error
     * is raised.
     */
    @Query("update PlanInfo set `operationTimeToday` =:operationTime where `planId`==:planId")
    fun updateOperationTimeToday(operationTime: Long, planId: String)

    @Query("update PlanInfo set `operationTimeAll` =:operationTime where `planId`==:planId")
    fun updateOperationTimeAll(operationTime: Long, planId: String)

    @Query("update PlanInfo set `syncTime` =:syncTime where `planId`==:planId")
    fun updateSyncTime(syncTime: Long, planId: String)

    @Query("update PlanInfo set `hasNewTip` =:showRed where `planId`==:planId")
    fun updateNewTip(showRed: Boolean, planId: String)

    /**
     * REPLACE rewrites the whole row, so fields set earlier through the update queries take this
     * object's values.
     */
    @Insert(onConflict = REPLACE)
    fun insert(planInfo: PlanInfo)

    @Insert(onConflict = REPLACE)
    fun insert(list: List<PlanInfo>)

    /**
     * Deletes match on primary key only; the argument's other field values play no part.
     */
    @Delete
    fun delete(planInfo: PlanInfo)

    @Delete
    fun delete(list: List<PlanInfo>)

    @Query("update PlanInfo set `isUpload` =:isUpload where `planId`==:planId")
    fun updatePlanUpload(isUpload: Boolean, planId: String)

    @Query("update PlanInfo set `type` =:type where `planId`==:planId")
    fun updatePlanType( type: Int ,planId: String)

    //已关闭的计划
    @Query("select * from PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId where e.isClosed == 1 order by p.createTime desc")
    fun loadClosedPlans(): Flowable<List<PlanInfo>>
}
