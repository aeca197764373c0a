/*
 * Keeps plan invitations, read by their deal value as a live Flowable list and changed or removed
 * per planId.
 */
package com.raldato.plan.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

import com.raldato.plan.data.bean.PlanInviteInfo

import io.reactivex.Flowable

@Dao
interface PlanInviteInfoDao {

    @Query("select * from PlanInviteInfo where deal = :deal")
    fun loadWithDeal(deal: String): Flowable<List<PlanInviteInfo>>

    /**
     * Sets deal on every row with this planId, so a loadWithDeal subscription for the old value
     * drops all of them at once.
     */
    @Query("update PlanInviteInfo set `deal` =:deal where `planId`==:planId")
    fun updateDeal(planId: String, deal: String)

    @Query("delete from PlanInviteInfo where`planId`=:planId")
    fun deleteByPlanId(planId: String)

    @Insert(onConflict = REPLACE)
    fun insert(planInviteInfo: PlanInviteInfo)
}
