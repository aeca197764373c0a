/*
 * Drives the plan screen's tabs from a view model: each loader builds an RxJava pipeline on the
 * repository, runs it on the io scheduler and posts the result into a private LiveData that is
 * exposed through a read-only getter. Today's list is zipped from personal, supervised and shared
 * plans, filtered by per-plan check-in statistics and, depending on two stored preferences, split
 * into shown, done and infrequent lists. Loaders that own a Disposable field cancel their previous
 * run first, so only the newest subscription posts. A tap on a plan stores it in clickPlan before
 * a time clock or camera is launched, and fragmentOnActivityResult relies on that stored plan when
 * the result returns.
 */
package com.raldato.plan.vm

import android.app.Activity
import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.raldato.plan.REQUEST_CAMERA
import com.raldato.plan.REQUEST_CODE_CLOCK_TIME
import com.raldato.plan.REQUEST_DUAL_CAMERA
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.ApiPlanCategory
import com.raldato.plan.data.bean.ApiPlanClosed
import com.raldato.plan.data.bean.ApiPlanExecutor
import com.raldato.plan.data.bean.AudioData
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.PlanExt
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanStatistics
import com.raldato.plan.data.bean.RecordMediaData
import com.raldato.plan.data.bean.RecordTimeClockData
import com.raldato.plan.data.bean.team.GroupInfo
import com.raldato.plan.data.bean.team.PlanOrganizationItem
import com.raldato.plan.data.event.TodayPlanShowLoadEvent
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.data.state.PlanState
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.activity.PlanCheckActivity
import com.raldato.plan.ui.activity.PlanDetailActivity
import com.raldato.plan.utils.CameraUtils
import com.raldato.plan.utils.PlanUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.fragment.BaseFragment
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.SharePreferencesUtil
import com.effective.android.base.util.safeSubscribeBy

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.Collections
import java.util.concurrent.TimeUnit

class PlanFragmentVM : CommonVM() {
    /**
     * Each load field holds the latest subscription of one loader; the loader disposes the old one
     * before starting, so an older, slower run can never overwrite newer data.
     */
    private var loadTodayTask: Disposable? = null
    private var loadAllTask: Disposable? = null
    private var loadAllStatisticsTask: Disposable? = null
    private var loadOrganizationTask: Disposable? = null
    private var loadForOtherTask: Disposable? = null
    private var loadmyPlanTask: Disposable? = null

    /**
     * Set by fragmentClickPlan just before a time clock or camera is started, and read back in
     * fragmentOnActivityResult; it stays null until such a tap happens.
     */
    private var clickPlan: PlanInfo? = null

    private val _plansLd = MutableLiveData<List<PlanAndExt>>()
    private val _plansTodayLd = MutableLiveData<List<PlanAndExt>>()
    private val _planOtherLd = MutableLiveData<List<PlanInfo>>()
    private val _planClosedLd = MutableLiveData<List<PlanInfo>>()
    private val _groupOrgLd = MutableLiveData<List<GroupInfo>>()

    /**
     * Internal rather than private, so code in the same module outside this class can post
     * organization items to it.
     */
    internal val _planOrganizationLd = MutableLiveData<List<PlanOrganizationItem>>()
    /**
     * Refreshed from the home_show_fun_introduction preference, which defaults to true, each time
     * the today list emits.
     */
    var showFunIntroduction = false

    /**
     * Only the four tasks kept in fields are disposed here; subscriptions handed to addDispose are
     * not touched by this method.
     */
    override fun onCleared() {
        super.onCleared()
        disposeTodayPlan()
        disposeAllPlan()
        disposeOrganizationPlan()
        disposeForOtherPlan()
    }

    private fun disposeForOtherPlan() {
        loadForOtherTask?.dispose()
    }

    private fun disposeAllPlan() {
        loadAllTask?.dispose()
    }

    private fun disposeOrganizationPlan() {
        loadOrganizationTask?.dispose()
    }

    private fun disposeTodayPlan() {
        loadTodayTask?.dispose()
    }

    fun planOrganizationLd(): LiveData<List<PlanOrganizationItem>> {
        return _planOrganizationLd
    }

    companion object {
        const val TAG = "PlanFragmentVM"
    }

    fun plansLd(): LiveData<List<PlanAndExt>> {
        return _plansLd
    }

    fun plansTodayLd(): LiveData<List<PlanAndExt>> {
        return _plansTodayLd
    }

    fun planClosedLd(): LiveData<List<PlanInfo>> {
        return _planClosedLd
    }

    fun planGroupOrgLd(): LiveData<List<GroupInfo>> {
        return _groupOrgLd
    }

    fun planOtherLd(): LiveData<List<PlanInfo>> {
        return _planOtherLd
    }

    /**
     * Decides whether a plan still belongs in the today tab. A null planId throws here. Statistics
     * come first from the home state map, then from the repository, and otherwise a default
     * PlanStatistics is used, so a plan with no record is judged on default counters.
     */
    private fun showInTodayTab(plan: PlanInfo): Boolean {
        val planId = plan.planId!!
        val statisticsMapLd =
            HomeState.get().statisticsMapLd().value as Map<String, PlanStatistics>?
        var statistics = statisticsMapLd?.get(planId)
        if (statistics == null) {
            statistics = Repository.get().loadPlanStatistics(planId)
        }
        if (statistics == null) {
            statistics = PlanStatistics()
        }
        // Weekly example: frequency 3 with checkInTimeOfWeek 2 is shown. With 3 check-ins it stays
        // visible only if the last one was today, or if it fell in an earlier week, because then
        // the counter belongs to a past week.
        var currentTimeMillis = System.currentTimeMillis()
        // 1 = weekly, 2 = monthly, 3 = assigned
        return when (plan.frequencyType) {
            1 -> {
                if (plan.frequency > statistics.checkInTimeOfWeek) {
                    true
                } else {
                    val isToday =
                        DateUtils.isSameDay(currentTimeMillis, statistics.lastClockInTime)
                    val isNotSameWeek =
                        !DateUtils.isSameWeek(currentTimeMillis, statistics.lastClockInTime)
                    isToday || isNotSameWeek
                }
            }
            2 -> {
                if (plan.frequency > statistics.checkInTimeOfMonth) {
                    true
                } else {
                    val isToday =
                        DateUtils.isSameDay(currentTimeMillis, statistics.lastClockInTime)
                    val isNotSameMonth =
                        !DateUtils.isSameMonth(currentTimeMillis, statistics.lastClockInTime)
                    isToday || isNotSameMonth
                }
            }
            // A plan of this type is shown only while it has never been clocked in, because
            // lastClockInTime is 0 or less; any later check-in hides it.
            3 -> {
                statistics.lastClockInTime <= 0
            }
            else -> {
                true
            }
        }
    }

    /**
     * Starting a new load disposes the previous today subscription first.
     */
    fun loadTodayTab() {
        disposeTodayPlan()
        val uid = Sdks.account.uid
        LogUtils.d(TAG, "loadTodayTab: 开始加载今日计划")
        // Personal plans are kept only when showInTodayTab accepts them.
        val loadTodayPlan = Repository.get().loadPersonPlans(uid)
            .map {
                val items = arrayListOf<PlanAndExt>()
                for (item in it) {
                    if (showInTodayTab(item)) {
                        items.add(item)
                    }
                }
                items
            }
        val loadForOther = Repository.get().loadSupervisePlans()
            .map {
                val items = arrayListOf<PlanAndExt>()
                for (item in it) {
                    // Supervised plans count only when the current user is their executor and the
                    // plan passes the same today check.
                    if (item.iAmExecutor() && showInTodayTab(item)) {
                        items.add(item)
                    }
                }
                items
            }
        val loadShare = Repository.get().loadSharePlans()
        // zip emits only after all three sources have emitted, and it pairs their emissions in
        // order. The merged list is personal, then supervised, then shared, and no duplicates are
        // removed.
        val planZipFlowable =
            Flowables.zip(loadTodayPlan, loadForOther, loadShare) { todayPlans, forOtherPlans, sharedPlans ->
                val planList = arrayListOf<PlanAndExt>()
                if (!todayPlans.isNullOrEmpty()) {
                    planList.addAll(todayPlans.toMutableList())
                }
                if (!forOtherPlans.isNullOrEmpty()) {
                    planList.addAll(forOtherPlans.toMutableList())
                }
                if (!sharedPlans.isNullOrEmpty()) {
                    planList.addAll(sharedPlans.toMutableList())
                }
                planList
            }.subscribeOn(Schedulers.io())
        // Both preferences default to true, and in that case the merged list is posted unchanged.
        // Only the filtering branch below fills the fold lists and posts TodayPlanShowLoadEvent.
        loadTodayTask = planZipFlowable.subscribeBy(onError = LoadTodayTabError, onNext = { data ->
            val isShowComplete = SharePreferencesUtil.getBoolean(
                ContextProvider.getGlobalContext(),
                "plan_arrange_show_plan_done", true
            )
            val isShowInfrequent = SharePreferencesUtil.getBoolean(
                ContextProvider.getGlobalContext(),
                "plan_arrange_show_plan_infrequent", true
            )
            if (isShowComplete && isShowInfrequent) {
                _plansTodayLd.postValue(data.toMutableList())
            } else {
                // Statistics for every plan with an id are loaded in one batch and keyed by
                // planId; a statistics row with a null planId would throw on the !!.
                val ids = arrayListOf<String>()
                for (planExt in data) {
                    planExt.planId?.let {
                        ids.add(it)
                    }
                }
                val planStatisticList = Repository.get().loadStatisticsList(ids)
                val statisticsMap = mutableMapOf<String, PlanStatistics>()
                for (planStatistics in planStatisticList) {
                    statisticsMap[planStatistics.planId!!] = planStatistics
                }
                val shownItems = arrayListOf<PlanAndExt>()
                val doneItems = arrayListOf<PlanAndExt>()
                val infrequentItems = arrayListOf<PlanAndExt>()
                // The done check runs before the infrequent check, so a plan clocked in today goes
                // to doneItems even if it is also infrequent. A plan with no statistics gets
                // lastClockInTime 0, which counts as not today.
                for (planExt in data) {
                    if (!isShowComplete) {
                        val statistics = statisticsMap[planExt.planId]
                        val lastClockInTime = statistics?.lastClockInTime ?: 0
                        if (DateUtils.isToday(lastClockInTime)) {
                            doneItems.add(planExt)
                            continue
                        }
                    }

                    if (!isShowInfrequent) {
                        val statistics = statisticsMap[planExt.planId]
                        val lastClockInTime = statistics?.lastClockInTime ?: 0
                        // plans with a new tip stay visible even when infrequent
                        if (isPlanInfrequent(planExt, lastClockInTime) && !planExt.hasNewTip) {
                            infrequentItems.add(planExt)
                            continue
                        }
                    }
                    shownItems.add(planExt)
                }
                // The shown list goes to the LiveData, while the done and infrequent plans go to
                // PlanState. The event lets listeners know the fold lists have been refreshed.
                _plansTodayLd.postValue(shownItems.toMutableList())
                PlanState.setFoldPlanTodayDoneList(doneItems)
                PlanState.setFoldPlanInfrequentList(infrequentItems)
                EventbusUtils.post(TodayPlanShowLoadEvent())
            }
            showFunIntroduction = SharePreferencesUtil.getBoolean(
                ContextProvider.getGlobalContext(),
                "home_show_fun_introduction", true
            )
            LogUtils.d(TAG, "loadTodayTab: size = ${data.size}")
        })
    }

    /**
     * 加载机构计划
     */
    fun loadOrganizationTab(groupInfoList: List<GroupInfo>) {
        // The caller's groupInfoList is passed unchanged to the result handler together with this
        // view model.
        disposeOrganizationPlan()
        LogUtils.d(TAG, "loadOrganizationTab: 开始加载团队计划")
        val loadOrganizationPlan = Repository.get().loadGroupPlans()
            .subscribeOn(Schedulers.io())
        loadOrganizationTask = loadOrganizationPlan.subscribeBy(
            onError = LoadOrganizationTabError,
            onNext = LoadOrganizationTabResult(groupInfoList, this)
        )
    }

    /**
     * Keeps only plans where the current user is the executor, stores that list in PlanState and
     * posts the same list, which handlePlanOrderAndCategoryDelay later reads from _plansLd.
     */
    fun loadAllPlans() {
        disposeAllPlan()
        Sdks.account.uid
        LogUtils.d(TAG, "loadAllPlans: 开始加载全部计划...")
        val planFlowable = Repository.get().loadAllPlans()
            .map { ps ->
                val planList = mutableListOf<PlanAndExt>()
                ps.forEach {
                    if (it.iAmExecutor()) {
                        planList.add(it)
                    }
                }
                planList
            }
            .subscribeOn(Schedulers.io())
        loadAllTask = planFlowable.subscribeBy(onNext = {
            LogUtils.d(TAG, "loadAllPlans: size = ${it.size}")
            PlanState.setPlanInfoList(it)
            _plansLd.postValue(it)
        },
            onError = LoadAllPlansError)
    }

    /**
     * Has no field and no dispose-before-load, so calling it twice leaves two subscriptions that
     * both post.
     */
    fun loadClosedPlans() {
        val flowable = Repository.get().loadClosedPlans().subscribeOn(Schedulers.io())
        addDispose(flowable.subscribeBy(onNext = {
            _planClosedLd.postValue(it)
        }, onError = LoadClosedPlansError))
    }

    /**
     * The repository call runs inside RxCreator.createFlowable, so after subscribeOn it executes
     * on the io scheduler and not on the caller's thread.
     */
    fun loadForOtherPlan() {
        disposeForOtherPlan()
        loadForOtherTask = RxCreator.createFlowable {
            Repository.get().loadForOtherPlans()
        }.subscribeOn(Schedulers.io())
            .subscribeBy(onNext = {
                _planOtherLd.postValue(it)
            }, onError = LoadForOtherPlanError)
    }

    internal fun syncClosedPlans() {
        val flowable: Flowable<List<ApiPlanClosed>> = Repository.get().getClosedPlans()
            .subscribeOn(Schedulers.io())
        flowable.safeSubscribeBy(onError = SyncClosedPlansError, onNext = SyncClosedPlansSuccess)
    }

    /**
     * Personal plans have no partners and are skipped. For other plans, each executor is stored as
     * a user and its alias is recorded, with an empty string when alias_in_plan is null.
     */
    private fun syncPlanPartner(plan: PlanInfo) {
        if (plan.type == PlanUtils.TYPE_PERSONAL) {
            return
        }
        val syncPlanPartnerSource =
            Repository.get().getExecutor(plan.planId!!)
                .map {
                    val executorUserList =
                        (it.data as ApiPlanExecutor?)?.userList
                            ?: emptyList()
                    // An exception stops the loop at that user and is only printed, so earlier
                    // users stay saved and the uid list is still emitted in full.
                    try {
                        for (executorUser in executorUserList) {
                            Repository.get().insertUser(executorUser.parse())
                            UserState.setUserAlias(
                                executorUser.uid,
                                executorUser.alias_in_plan ?: ""
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    executorUserList.map { user -> user.uid }
                }
                .subscribeOn(Schedulers.io())
        // An empty uid list leaves the plan's partners unchanged in PlanState.
        addDispose(syncPlanPartnerSource
            .subscribeBy(onError = SyncPlanPartnerError, onNext = {
                if (it.isEmpty()) return@subscribeBy
                PlanState.addPlanPartner(plan.planId!!, it)
            }))
    }

    /**
     * doOnNext writes every group's plans, plan extensions and group info to the repository before
     * SyncMyGroupSuccess receives the emission.
     */
    fun syncMyGroup() {
        val loadMyGroupRx = Repository.get().loadMyGroup()
            .subscribeOn(Schedulers.io())
            .doOnNext { ds ->
                val groupList = mutableListOf<GroupInfo>()
                ds.forEach { group ->
                    val plans = group.groupplans
                    if (!plans.isNullOrEmpty()) {
                        // The top order is queried again for each group that has plans. Example: a
                        // top of 500 gives the first plan with no order 628, then 756. A plan that
                        // already has an operationOrder keeps it.
                        val topOrder = Repository.get().queryMaxOperationOrder(false)
                        // new plans are placed above the current highest order
                        var operationOrder = (topOrder?.operationOrder ?: 0f) + 128f
                        plans.forEach { plan ->
                            val planExt = Repository.get().loadPlanExt(plan.planId!!)
                                ?: PlanExt()
                            if (planExt.operationOrder == null) {
                                // A new PlanExt gets its extPlanId from the plan so the stored row
                                // links back to that plan.
                                if (planExt.extPlanId == null) {
                                    planExt.extPlanId = plan.planId
                                }
                                planExt.operationOrder = operationOrder
                                operationOrder += 128f
                                Repository.get().insertPlanExt(planExt)
                            }
                            Repository.get().insertPlan(plan)
                        }
                    }
                    // The member count and user info are attached only when groupinfo exists, and
                    // groups without info are left out of the stored list.
                    group.groupinfo?.let {
                        it.memberCount = group.groupmembercount
                        UserState.addUserGroupInfoMap(it.gid, group.userinfo)
                    }
                    group.groupinfo.let {
                        it?.let { it1 -> groupList.add(it1) }
                    }
                }
                Repository.get().insertGroupList(groupList)
            }
        addDispose(loadMyGroupRx
            .subscribeBy(onError = SyncMyGroupError, onNext = SyncMyGroupSuccess))
    }

    // 0 = daily, 1 = weekly, 2 = monthly
    fun isPlanInfrequent(plan: PlanInfo, lastClockInTime: Long): Boolean {
        return when (plan.frequencyType) {
            0 -> {
                DateUtils.isLongOverDay(lastClockInTime, 7)
            }
            1 -> {
                DateUtils.isLongOverDay(lastClockInTime, 14)
            }
            2 -> {
                DateUtils.isLongOverDay(lastClockInTime, 63)
            }
            else -> false
        }
    }

    //点击fragment中计划
    fun fragmentClickPlan(
        fragment: BaseFragment,
        data: PlanAndExt,
        planCheckVM: PlanCheckVM?,
    ) {
        // Quick check-in applies only when quickClockinEnabled is set and the plan was not clocked
        // in today, or allows several check-ins. Example: quick on, multiple off, already clocked
        // today ends in PlanDetailActivity. Missing statistics count as not clocked today.
        val statisticsMap =
            HomeState.get().statisticsMapLd().value as Map<String, PlanStatistics>?
        val lastClockInTime = statisticsMap?.get(data.planId)?.lastClockInTime
        val clockedToday = DateUtils.isToday(lastClockInTime ?: 0)
        val isMultiCheck = data.attributes?.multipleTimesClockInEnabled == true
        val isQuickCheck = data.attributes?.quickClockinEnabled == true
        val isTimeClock = data.attributes?.timeClock == true
        val forcePic = data.attributes?.forcePic == true
        val onlyCamera = data.attributes?.onlyCamera == true
        val cameraMode = data.attributes?.cameraMode
        if ((!clockedToday || isMultiCheck) && isQuickCheck) {
            // Time clock takes priority over every other quick path. The plan is kept in clickPlan
            // because the time clock result comes back through fragmentOnActivityResult.
            if (isTimeClock) {
                clickPlan = data
                Sdks.absorbed.goTimeClock(fragment, data.planId)
                return
            }
            // A plan that requires a picture from the camera only also stores clickPlan;
            // cameraMode 1 passes true to CameraUtils.doCamera.
            if (forcePic && onlyCamera) {
                clickPlan = data
                CameraUtils.doCamera(fragment, cameraMode == 1)
                return
            }
            // Without a forced picture and when the clock check passes, the plan is clocked in at
            // once with its default text and empty media. If planCheckVM is null nothing happens,
            // yet the method still returns.
            if (!forcePic && PlanUtils.checkClockEnable(fragment.context, data)) {
                planCheckVM?.doPlanClockIn(
                    data.getClockDefaultText(),
                    RecordMediaData(emptyList(), AudioData(null)),
                    data,
                    data.nowClockDate(),
                    true,
                    null,
                    null,
                )
                return
            }
            // Reached when a forced picture may come from a source other than the camera, or when
            // checkClockEnable refuses. It casts the fragment's context to Activity.
            PlanCheckActivity.start(fragment.context as Activity, data)
        } else {
            PlanDetailActivity.start(fragment.context, data)
        }
    }

    /**
     * The category_change flag is cleared only when the save reports true. On false or an error it
     * stays set, so the next call uploads again.
     */
    fun uploadCategoryIfNeed() {
        val isNeed = SharePreferencesUtil.getBoolean(
            ContextProvider.getGlobalContext(),
            "category_change",
            false
        )
        if (isNeed) {
            val list = mutableListOf<ApiPlanCategory>()
            for (category in PlanState.categoryList) {
                val api = ApiPlanCategory()
                api.name = category.name
                // A category with exactly this name is sent with its name only and no planIds;
                // every other category carries the ids of the plans mapped to it.
                if (category.name != "任意") {
                    val categoryList = PlanState.categoryMap[category.id]
                    val ids = categoryList?.map { list -> list.planId!! } as ArrayList<String>?
                    api.planIds = ids
                }
                list.add(api)
            }
            Repository.get().savePlanCategory(list)
                .subscribeOn(Schedulers.io())
                .safeSubscribeBy(onError = {
                    LogUtils.e(TAG, "savePlanCategory error", it)
                    it.printStackTrace()
                }, onNext = {
                    LogUtils.d(TAG, "save user plan category success $it")
                    if (it) {
                        SharePreferencesUtil.putBoolean(
                            ContextProvider.getGlobalContext(),
                            "category_change",
                            false
                        )
                    }
                })
        }
    }

    fun handlePlanOrderAndCategoryDelay() {
        // Runs once, five seconds after the call, on the io scheduler. Each of the two ordering
        // passes is guarded by its own stored flag, so it is written at most once until that flag
        // is reset; the category upload runs every time.
        Observable.timer(5_000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).safeSubscribeBy(onError = HandlePlanOrderAndCategoryDelayError) {

            val todayPlanList = PlanState.todayPlanList

            val isTodayOrderHandle = SharePreferencesUtil.getBoolean(
                ContextProvider.getGlobalContext(),
                "operate_order_update_today", false
            )
            if (!isTodayOrderHandle && !todayPlanList.isNullOrEmpty()) {
                // The list is walked from last to first, so with three plans index 2 gets 2, index
                // 1 gets 130 and index 0 gets 258; the first plan ends with the highest today
                // order.
                var operationOrder = 2f
                val todayOrderList = arrayListOf<PlanExt>()
                for (i in todayPlanList.size - 1 downTo 0) {
                    // A missing extension is loaded from the repository, or created with the
                    // plan's id, and attached to the plan so the new order is saved with it.
                    if (todayPlanList[i].ext == null) {
                        todayPlanList[i].also {
                            it.ext = Repository.get().loadPlanExt(it.planId!!)
                        }
                        if (todayPlanList[i].ext == null) {
                            todayPlanList[i].ext = PlanExt().also { ext ->
                                ext.extPlanId = todayPlanList[i].planId
                            }
                        }
                    }
                    todayPlanList[i].ext?.apply {
                        operationTodayOrder = operationOrder
                    }
                    operationOrder += 128f
                    todayPlanList[i].ext?.let { todayOrderList.add(it) }
                }
                Repository.get().insertPlanExtList(todayOrderList)
                LogUtils.i(TAG, "handle operateOrder Today todayPlanList=${todayPlanList.size} ")
                SharePreferencesUtil.putBoolean(
                    ContextProvider.getGlobalContext(),
                    "operate_order_update_today", true
                )
            }

            val isAllOrderHandle = SharePreferencesUtil.getBoolean(
                ContextProvider.getGlobalContext(),
                "operate_order_update", false
            )
            if (!isAllOrderHandle) {
                // The list is copied before it is sorted, so the LiveData's list keeps its order.
                // The elements are shared, so the extensions attached below also change the plans
                // it holds. If no plans have loaded yet, the flag stays unset and the pass runs
                // again on a later call.
                var allPlanList = (_plansLd.value ?: arrayListOf()).toMutableList()
                if (allPlanList.isNullOrEmpty().not()) {
                    // Sorted by PlanOperationComparator first, then numbered from the end in the
                    // same way as the today pass, so the sorted first plan gets the largest
                    // operationOrder.
                    Collections.sort(allPlanList, PlanAndExt.PlanOperationComparator())
                    var operationOrder = 2f
                    val allOrderList = arrayListOf<PlanExt>()
                    for (i in allPlanList.size - 1 downTo 0) {
                        if (allPlanList[i].ext == null) {
                            allPlanList[i].also {
                                it.ext = Repository.get().loadPlanExt(it.planId!!)
                            }
                            if (allPlanList[i].ext == null) {
                                allPlanList[i].ext = PlanExt().also { ext ->
                                    ext.extPlanId = allPlanList[i].planId
                                }
                            }
                        }
                        allPlanList[i].ext?.apply {
                            this.operationOrder = operationOrder
                        }
                        operationOrder += 128f
                        allPlanList[i].ext?.let { allOrderList.add(it) }
                    }
                    Repository.get().insertPlanExtList(allOrderList)
                    LogUtils.i(TAG, "handle operateOrder All allPlanList size=${allPlanList.size}  ")
                    SharePreferencesUtil.putBoolean(
                        ContextProvider.getGlobalContext(),
                        "operate_order_update", true
                    )
                }
            }


            uploadCategoryIfNeed()
        }
    }

    //点击fragment中计划后
    fun fragmentOnActivityResult(
        fragment: BaseFragment,
        requestCode: Int, resultCode: Int, data: Intent?,
        planCheckVM: PlanCheckVM?,
    ) {
        // A missing intent leaves all three values null and nothing happens. With an intent,
        // absent extras read as 0.
        if (requestCode == REQUEST_CODE_CLOCK_TIME
            && resultCode == Activity.RESULT_OK) {
            val clockTime = data?.getIntExtra("extra_clock_time_duration", 0)
            val startTime = data?.getLongExtra("extra_clock_time_start", 0)
            val endTime = data?.getLongExtra("extra_clock_time_end", 0)
            clickPlan?.let {
                if (clockTime != null && startTime != null && endTime != null) {
                    // A plan that requires a picture opens PlanCheckActivity with the timing data;
                    // otherwise it is clocked in directly with a RecordTimeClockData built from
                    // the three values.
                    val isForcePic = clickPlan?.attributes?.forcePic == true
                    if (isForcePic) {
                        fragment.activity?.let { activity ->
                            PlanCheckActivity.start(activity, it, clockTime, startTime, endTime)
                        }
                    } else {
                        planCheckVM?.doPlanClockIn(
                            it.getClockDefaultText(),
                            RecordMediaData(emptyList(), AudioData(null)),
                            it,
                            it.nowClockDate(),
                            true,
                            null,
                            RecordTimeClockData(clockTime, startTime, endTime)
                        )
                    }
                }
            }
        } else if (requestCode == REQUEST_CAMERA
            && resultCode == Activity.RESULT_OK
        ) {
            // Both camera branches require clickPlan, set by fragmentClickPlan before the camera
            // was started; a null value throws. The flag is false for the single camera request
            // and true for the dual one.
            planCheckVM?.doCameraClock(clickPlan!!, false)
        } else if (requestCode == REQUEST_DUAL_CAMERA
            && resultCode == Activity.RESULT_OK
        ) {
            planCheckVM?.doCameraClock(clickPlan!!, true)
        }
    }

    /**
     * Tabs 0, 1 and 2 dispose the today, organization and all-plan loads, after which the matching
     * is...Dispose method reports true. Other tab values dispose nothing. A null ext still
     * disposes and then returns without saving.
     */
    fun savePlanExt(ext: PlanExt?, currentTab: Int) {
        when (currentTab) {
            0 -> {
                disposeTodayPlan()
            }
            1 -> {
                disposeOrganizationPlan()
            }
            2 -> {
                disposeAllPlan()
            }
        }
        ext ?: return
        RxCreator.createFlowable(SavePlanExtInsert(ext))
            .subscribeOn(Schedulers.io())
            .safeSubscribeBy(onNext = SavePlanExtSuccess, onError = SavePlanExtError)

    }

    /**
     * Returns false when the load was never started, and true only after the stored subscription
     * has been disposed.
     */
    fun isAllDispose(): Boolean {
        return loadAllTask != null && loadAllTask!!.isDisposed
    }

    fun isOrgDispose(): Boolean {
        return loadOrganizationTask != null && loadOrganizationTask!!.isDisposed
    }

    fun isTodayDispose(): Boolean {
        return loadTodayTask != null && loadTodayTask!!.isDisposed
    }

    /**
     * Disposes the previous statistics load before starting a new one, and also registers the new
     * one with addDispose.
     */
    fun loadAllStatistics() {
        if (this.loadAllStatisticsTask != null) {
            loadAllStatisticsTask?.dispose()
        }
        LogUtils.d(TAG, "loadAllStatistics: 加载打卡统计...")
        val disposable = Repository.get().loadAllStatisticsRx()
            .subscribeOn(Schedulers.io())
            .subscribeBy(onNext = LoadAllStatisticsSuccess, onError = LoadAllStatisticsError)
        addDispose(disposable)
        loadAllStatisticsTask = disposable
    }

    fun loadLocalGroup() {
        val loadLocalGroupRx = Repository.get().loadAllGroup()
            .subscribeOn(Schedulers.io())
        addDispose(loadLocalGroupRx.subscribeBy(onNext = {
            _groupOrgLd.postValue(it.filter { g -> g.state == "0" })
        }, onError = LoadLocalGroupError))
    }

    /**
     * Reads the stored offset, which defaults to an empty string, requests the user's plans from
     * that offset, and then switches to the red-point request, whose emission LoadMyPlansNewTips
     * receives together with planList.
     */
    fun loadMyPlans() {
        if (loadmyPlanTask != null) {
            loadmyPlanTask?.dispose()
        }
        // A new list for each call, filled during the flatMap before LoadMyPlansNewTips handles
        // the emission; executor plans come before created plans, and each is marked as uploaded.
        val planList = ArrayList<PlanInfo>()
        LogUtils.d(TAG, "loadMyPlans: 加载我的计划")
        val disposable = Repository.get().loadUserSettingRx(
            "last_request_offset",
            ""
        )
            .flatMap {
                Repository.get().getMyPlans(it)
            }
            .flatMap { data ->
                data.myExecutorPlan?.forEach {
                    PlanUtils.parsePlan(it)?.let { plan ->
                        plan.isUpload = true
                        planList += plan
                    }
                }
                data.myCreatePlan?.forEach {
                    PlanUtils.parsePlan(it)?.let { plan ->
                        plan.isUpload = true
                        planList += plan
                    }
                }
                LogUtils.d(TAG, "loadMyPlans: 保存我的计划 size = ${planList.size}")
                val lastrequestoffset = data.lastrequestoffset
                // The offset is stored only when the server returns a positive value, so a zero
                // keeps the previous offset for the next request.
                if (lastrequestoffset > 0) {
                    LogUtils.d(TAG, "loadMyPlans: 加载我的计划 offset = $lastrequestoffset")
                    Repository.get().updateUserSetting(
                        "last_request_offset",
                        "$lastrequestoffset"
                    )
                }
                // The collected plans are saved with their red dots once the red-point set arrives.
                Repository.get().getRedPoint()
            }
            .subscribeOn(Schedulers.io())
            .subscribeBy(onError = LoadMyPlansError, onNext = LoadMyPlansNewTips(planList, this))
        addDispose(disposable)
        loadmyPlanTask = disposable
    }
}
