/*
 * Keeps an in-memory cache of plans and plan categories, and shares it app-wide through a
 * singleton. Categories are loaded from the stored "group_list" setting. If that setting is empty,
 * they come from the remote repository. If loading fails, a built-in default list is used. Plans
 * arrive through setPlanInfoList. Both paths end in updateCategoryMap, which groups plans by
 * category once plans and categories are both present, so the grouping is built by whichever side
 * arrives second. Category changes are published through a LiveData that is posted from background
 * threads.
 */
package com.raldato.plan.data.state

import android.annotation.SuppressLint

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.raldato.plan.R
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.PlanCategory
import com.raldato.plan.data.bean.PlanExt
import com.raldato.plan.data.bean.PlanInfo
import com.effective.android.base.ContextProvider
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.SharePreferencesUtil
import com.effective.android.base.util.safeSubscribeBy

import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

object PlanState {

    /**
     * Posted from updateCategoryList, which can run on an IO thread, so postValue is used rather
     * than setValue.
     */
    private val planCategoryLd = MutableLiveData<List<PlanCategory>>()

    private val planListData: MutableList<PlanAndExt> = mutableListOf()

    /**
     * Index of planListData by planId; plans whose planId is null stay in the list but are missing
     * from this map.
     */
    private val planInfoMap: MutableMap<String, PlanAndExt> = mutableMapOf()

    private val categoryListData: MutableList<PlanCategory> = mutableListOf()

    private val planCategoryMap: MutableMap<Int, PlanCategory> = mutableMapOf()

    /**
     * Plans grouped by category id; plans whose category is unknown or missing are grouped under
     * id 0.
     */
    private val categoryMapData: MutableMap<Int, MutableList<PlanAndExt>> = mutableMapOf()

    private val foldPlanTodayDoneListData = mutableListOf<PlanAndExt>()

    private val foldPlanInfrequentListData = mutableListOf<PlanAndExt>()

    val planList: List<PlanAndExt>
        get() = planListData

    val categoryList: List<PlanCategory>
        get() = categoryListData

    val categoryMap: Map<Int, List<PlanAndExt>>
        get() = categoryMapData

    val foldPlanInfrequentList: List<PlanAndExt>
        get() = foldPlanInfrequentListData

    val foldPlanTodayDoneList: List<PlanAndExt>
        get() = foldPlanTodayDoneListData

    var todayPlanList: List<PlanAndExt>? = null

    /**
     * Builds seven categories from string resources with ids 0 to 6 in array order; only id 0 is
     * marked default.
     */
    private fun defCategoryList(): List<PlanCategory>{
        val ss = with(ContextProvider.getGlobalApplication()) {
            arrayOf(
                getString(R.string.arbitrarily),
                getString(R.string.morning),
                getString(R.string.morning_1),
                getString(R.string.noon),
                getString(R.string.afternoon),
                getString(R.string.evening),
                getString(R.string.night)
            )
        }
        return mutableListOf<PlanCategory>().apply {
            ss.forEachIndexed { i, v ->
                add(PlanCategory(id = i, name = v))
            }
        }.also {
            it[0].default_ = true
        }
    }

    /**
     * An empty list is ignored, so the previous categories stay in place. Otherwise the id lookup
     * is rebuilt before updateCategoryMap runs, because the grouping depends on it.
     */
    private fun updateCategoryList(list: List<PlanCategory>) {
        if (list.isNullOrEmpty()) return
        categoryListData.clear()
        categoryListData.addAll(list)
        planCategoryMap.clear()
        list.forEach {
            planCategoryMap[it.id] = it
        }
        updateCategoryMap()
        planCategoryLd.postValue(categoryListData)
    }

    fun getCategory(id: Int): PlanCategory? {
        return planCategoryMap[id]
    }

    fun getPlanInfo(planId: String): PlanInfo? {
        return planInfoMap[planId]
    }

    /**
     * Groups the given plans without touching cached state. For example, a plan whose
     * ext.categoryId is 9, with no category 9 cached, goes to bucket 0, as does a plan with a null
     * ext.
     */
    fun getTodayCategoryMap(todayPlanList: List<PlanAndExt>): HashMap<Int, ArrayList<PlanAndExt>> {
        val todayCategoryMap = HashMap<Int, ArrayList<PlanAndExt>>()
        todayPlanList.forEach {
            val categoryId = getCategory(it.ext?.categoryId ?: 0)?.id ?: 0
            val list = todayCategoryMap[categoryId]?: ArrayList<PlanAndExt>()
            list.add(it)
            todayCategoryMap[categoryId] = list
        }
        return todayCategoryMap
    }

    fun loadCategoryList() {
        val observable =
            Repository.get().loadSettingRx("group_list")
                .flatMap {
                    // A stored value that is missing or empty falls through to the remote load,
                    // which also saves its result back to this setting.
                    val list = GsonUtils.getObj<List<PlanCategory>>(
                        it, PlanCategory.LIST_TOKEN)
                    if (list.isNullOrEmpty()){
                        loadRemoteCategory()
                    } else {
                        Flowable.just(list)
                    }
                }
                .subscribeOn(Schedulers.io())
        // Any failure, local or remote, falls back to the built-in defaults so the category list
        // is never left unset by an error.
        observable.safeSubscribeBy(onError = {
            it.printStackTrace()
            updateCategoryList(defCategoryList())
        }, onNext = {
            updateCategoryList(it)
        })
    }

    @SuppressLint("CheckResult")
    fun loadRemoteCategory(): Flowable<List<PlanCategory>>{
        // The repository calls inside map are synchronous, so they run on the subscriber's
        // scheduler; loadCategoryList puts them on IO.
        return Repository.get().getPlanCategory()
            .map {
                val list = mutableListOf<PlanCategory>()
                it.forEachIndexed { i, v ->
                    val id = if (v.name == "任意") {
                        0
                    } else {
                        i + 1
                    }
                    val category = if (v.name == "任意") {
                        PlanCategory(id, v.name).apply {
                            this.default_ = true
                        }
                    } else {
                        PlanCategory(id, v.name)
                    }
                    list.add(category)
                    // Writes the category assignment into each listed plan's ext record, creating
                    // the record if none exists.
                    v.planIds?.forEach { planId ->
                        val ext = Repository.get().loadPlanExt(planId)?: PlanExt()
                        ext.extPlanId = planId
                        ext.categoryId = id
                        Repository.get().insertPlanExt(ext)
                    }
                }
                // The default list is returned without being saved, so the next load asks the
                // remote again.
                if (list.isEmpty()) {
                    return@map defCategoryList()
                }
                GsonUtils.getJsonString(list).apply {
                    if (this != null) {
                        Repository.get().updateSettingSync("group_list", this)
                    }
                }

                list
            }
    }

    fun planCategoryLd(): LiveData<List<PlanCategory>> = planCategoryLd

    /**
     * The cache is only updated after the setting is stored; if JSON conversion yields null,
     * nothing is saved or changed.
     */
    fun saveCategoryList(list: List<PlanCategory>){
        val json = GsonUtils.getJsonString(list) ?: return
        val observable =
            Repository.get().updateSetting("group_list", json)
                .subscribeOn(Schedulers.io())
        observable.safeSubscribeBy(onError = {
            it.printStackTrace()
        }, onNext = {
            updateCategoryList(list)
        })
    }

    fun setFoldPlanInfrequentList(list: List<PlanAndExt>){
        foldPlanInfrequentListData.clear()
        foldPlanInfrequentListData.addAll(list)
    }

    fun setFoldPlanTodayDoneList(list: List<PlanAndExt>){
        foldPlanTodayDoneListData.clear()
        foldPlanTodayDoneListData.addAll(list)
    }

    fun setPlanInfoList(list: List<PlanAndExt>){
        planListData.clear()
        planListData.addAll(list)
        planInfoMap.clear()
        list.forEach {
            it.planId?.let { it1 -> planInfoMap[it1] = it }
        }
        updateCategoryMap()
    }

    /**
     * 同步到的计划参与者写回内存中的计划
     */
    fun addPlanPartner(planId: String, uids: List<String>) {
        // An unknown planId is ignored. The same object is held in planListData, so the change is
        // visible there too.
        planInfoMap[planId]?.executorList = uids
    }

    /**
     * Sets the "category_change" preference to true whatever ext is passed.
     */
    fun updateCategoryChangeFlag(ext: PlanExt?) {
        //修改计划后，更新主页分组
        SharePreferencesUtil.putBoolean(
            ContextProvider.getGlobalContext(),
            "category_change",
            true
        )
    }

    fun updateCategoryMap() {
        // If either side is still empty, the function returns early and the previous grouping is
        // kept.
        if (planListData.isEmpty()) return
        if (planCategoryMap.isEmpty()) return
        categoryMapData.clear()
        planListData.forEach {
            val categoryId = planCategoryMap[it.ext?.categoryId ?: 0]?.id ?:0
            val list = categoryMapData[categoryId]?: mutableListOf()
            list.add(it)
            categoryMapData[categoryId] = list
        }
    }
}
