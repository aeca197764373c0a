/*
 * Room DAO caching the data that app widgets show, in five tables: current user info, assets,
 * colors, plan info and plan statistics. Each Flowable loader re-emits whenever Room sees its
 * table change, so a clear followed by an add reaches subscribers as new lists. Inserts replace
 * rows that clash on primary key, so an add on its own keeps stale rows whose keys are missing
 * from the new list; a full refresh needs the matching clear or delete first. Plan loaders filter
 * by type, creator, closed flag and a frequency bit mask.
 */
package com.raldato.plan.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

import com.raldato.plan.data.bean.appwidget.AppWidgetAssets
import com.raldato.plan.data.bean.appwidget.AppWidgetColors
import com.raldato.plan.data.bean.appwidget.AppWidgetPlanInfo
import com.raldato.plan.data.bean.appwidget.AppWidgetPlanStatistics
import com.raldato.plan.data.bean.appwidget.AppWidgetUserInfo

import io.reactivex.Flowable

@Dao
interface AppWidgetDao {
    // user info

    @Query("select * from app_widget_current_user_info")
    fun loadUserInfo(): Flowable<List<AppWidgetUserInfo>>

    /**
     * A stored row with the same primary key is deleted and the new one inserted; rows absent from
     * the list stay.
     */
    @Insert(onConflict = REPLACE)
    fun addUserInfo(data: List<AppWidgetUserInfo>)

    @Query("delete from app_widget_current_user_info")
    fun clearUserInfo()


    // assets

    @Query("select * from app_widget_assets")
    fun loadAssets(): Flowable<List<AppWidgetAssets>>

    @Insert(onConflict = REPLACE)
    fun addAssets(data: List<AppWidgetAssets>)

    @Query("delete from app_widget_assets")
    fun clearAssets()


    // colors

    @Query("select * from app_widget_colors")
    fun loadColors(): Flowable<List<AppWidgetColors>>

    @Insert(onConflict = REPLACE)
    fun addColors(data: List<AppWidgetColors>)

    @Query("delete from app_widget_colors")
    fun clearColors()

    //  plan info

    @Insert(onConflict = REPLACE)
    fun addAllPlans(data: List<AppWidgetPlanInfo>)

    @Query("delete from app_widget_plan_info")
    fun deleteAllPlans()


    /**
     * 加载全部计划：排除当前用户创建的 type 为 1 的计划
     */
    @Query("select * from app_widget_plan_info " +
            "where (creatorId = :uid and type != 1)" +
            " or creatorId != :uid" +
            " order by createTime desc")
    /**
     * Rows with a null creatorId fail both branches, since no comparison with NULL is true. For
     * uid "u1": (u1, type 1) is dropped; (u1, type 0) and (u2, type 1) are kept, newest createTime
     * first.
     */
    fun loadAllPlans(uid: String): Flowable<List<AppWidgetPlanInfo>>

    /**
     * 加载个人计划 ：type 为 0 或者 type为1且creatorId不为当前用户
     */
    @Query("select * from app_widget_plan_info " +
            "where (type == 0 or (creatorId != :uid and type = 1)) " +
            " and (frequencyType != 0 or (frequency & :frequency and frequencyType = 0)) " +
            " and  (isClosed == 0) " +
            " order by createTime desc")
    /**
     * frequencyType other than 0 passes. frequencyType 0 needs the stored frequency to share a set
     * bit with the argument: argument 4 with stored 5 gives 4 & 5 = 4, kept; stored 2 gives 0,
     * dropped. Closed rows are left out.
     */
    fun loadPersonPlans(uid: String, frequency: Int): Flowable<List<AppWidgetPlanInfo>>

    @Query("select * from app_widget_plan_info " +
            "where (type == 2)  and  isClosed == 0 order by createTime desc")
    /**
     * Only open type 2 rows; no creator or frequency filter applies, and loadTeamPlans does the
     * same for type 3.
     */
    fun loadSharePlans(): Flowable<List<AppWidgetPlanInfo>>

    @Query("select * from app_widget_plan_info " +
            "where (type == 3)  " +
            " and  isClosed == 0 " +
            " order by createTime desc")
    fun loadTeamPlans(): Flowable<List<AppWidgetPlanInfo>>

    /**
     * ----- statistics -----
     */

    @Query("select * from app_widget_plan_statistics")
    fun loadAllStatistics(): Flowable<List<AppWidgetPlanStatistics>>

    @Insert(onConflict = REPLACE)
    fun addAllStatistics(data: List<AppWidgetPlanStatistics>)

    @Query("delete from app_widget_plan_statistics")
    fun deleteAllStatistics()
}
