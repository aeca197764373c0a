/*
 * Loads, syncs and edits one plan and its check-in records for a detail screen, and publishes
 * every result through LiveData fields that the screen observes. loadData picks a set of local
 * loads and server syncs by plan type. Each pipeline runs on the io scheduler, writes what it
 * fetched into Repository, and posts to the matching LiveData; most subscriptions are registered
 * with addDispose. updateStatistics turns a record list into counts and persists them only when
 * they change. Further actions cover likes, comments, record and plan deletion, reminders,
 * join/close/restart, cloud upload of local records, a cloud-upload tip with cooldown, and video
 * generation from records.
 */
package com.raldato.plan.vm

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.raldato.plan.PlanLogger
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.ApiPzData
import com.raldato.plan.data.bean.AudioData
import com.raldato.plan.data.bean.HeadwearInfo
import com.raldato.plan.data.bean.ImageData
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanInfoAttributes
import com.raldato.plan.data.bean.PlanStatistics
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordAttributes
import com.raldato.plan.data.bean.RecordComment
import com.raldato.plan.data.bean.RecordLike
import com.raldato.plan.data.bean.RecordMediaData
import com.raldato.plan.data.bean.RecordWarp
import com.raldato.plan.data.bean.RemindTime
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.data.event.KickLoginEvent
import com.raldato.plan.data.state.HeadwearState
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.activity.MemberDetailActivity
import com.raldato.plan.ui.activity.PlanDetailActivity
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.utils.CalenderRemindUtils
import com.raldato.plan.utils.PlanCreator
import com.raldato.plan.utils.PlanUtils
import com.raldato.plan.utils.RemindUtils
import com.raldato.plan.utils.UploadMediaUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.ExecutorProvider
import com.effective.android.base.activity.BaseActivity
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.safeSubscribeBy
import com.effective.android.service.media.Mp4ComposeProgressListener
import com.effective.android.service.net.BaseResult
import com.google.gson.JsonObject
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlin.random.Random
import org.json.JSONObject
import org.reactivestreams.Publisher
import java.util.Date

class PlanDetailVM : CommonVM() {
    companion object {
        const val TAG = "PlanDetailVM"
        /**
         * The cloud tip is considered only once loadLocalAllRecords returns at least this many
         * records; with 6 records shouldShowClockRecordCloudTip returns false before it reads any
         * config.
         */
        private const val CLOCK_RECORD_CLOUD_TIP_MIN_COUNT = 7
        /**
         * Fallback for the second comma-separated field of clockRecordCloudVipGuide when that
         * field is missing or not an integer.
         */
        private const val CLOCK_RECORD_CLOUD_TIP_DEFAULT_MAX_SHOW_COUNT = 3
        /**
         * Fallback for the first comma-separated field of clockRecordCloudVipGuide when that field
         * is missing or not an integer.
         */
        private const val CLOCK_RECORD_CLOUD_TIP_DEFAULT_COOLDOWN_DAYS = 7
        /**
         * A Long, so day products stay in Long arithmetic: 7 days gives 604,800,000 ms, and 30
         * days gives 2,592,000,000, which would overflow an Int.
         */
        private const val MILLIS_PER_DAY = 24 * 60 * 60 * 1000L
    }

    //是否分页加载打卡记录
    var isPlanRecordByPage = false

    /**
     * When true for a public plan, syncPlan posts the plan it was given and makes no server call;
     * only setPlanDetailAready changes it.
     */
    private var planDetailAready = false

    //用户id
    val uid: String by lazy {
        // Kotlin lazy reads Repository.get().uid once on first access, and every later use in this
        // VM sees that same value.
        Repository.get().uid
    }

    //计划详情
    private val _planDetailLd = MutableLiveData<PlanAndExt>()

    //我的打卡记录、当前周期内的基本统计
    private val _myRecordStatisticsLd = MutableLiveData<Pair<List<Record>, PlanStatistics>>()

    //ta的打卡记录
    internal val _taRecordStatisticsLd = MutableLiveData<Pair<List<Record>, PlanStatistics>>()

    //打卡列表
    internal val _recordListviewLd = MutableLiveData<List<Record>>()
    //打卡列表
    private val _loadPageRecordsLd = MutableLiveData<Pair<Int, List<Record>>>()

    /**
     * Ids of users with a check-in on today's date, as returned by getPlanClockUserListByDate in
     * syncTodayClockUids.
     */
    private val _todayClockUidsLd = MutableLiveData<Set<String>>()

    //删除计划的结果
    private val _deletePlanLd = MutableLiveData<Boolean>()

    /**
     * First is the partner users and second is a count: loadPlanPartner sends the list size, while
     * loadPlanPartnerClient sends the server's total, which can be larger than the list.
     */
    private val _planPartnerLd = MutableLiveData<Pair<List<UserInfo>, Int>>()

    /**
     * Plan creator, filled by loadCreator or by loadDataClient's creator lookup; both store the
     * user in HomeState first.
     */
    private val _creatorLd = MutableLiveData<UserInfo>()

    /**
     * Set by loadPlanPartner to the partner whose userId equals uid, or to null when none matches.
     */
    private val _myUserInfoLd = MutableLiveData<UserInfo>()

    /**
     * Number of reminders for the plan, posted by loadRemind.
     */
    private val _remindCountLd = MutableLiveData<Int>()

    /**
     * Receives the deleted record's id on success and null on any failure in deletePlanRecord.
     */
    private val _deleteRecordLd = MutableLiveData<String>()

    /**
     * Triple of (success, luck value, score). For example, a failed check gives (false, 0, 0), a
     * supervise check with score 5 gives (true, 0, 5), and a repeat check on another plan type
     * gives (true, 0..3, score).
     */
    private val _checkResultLd = MutableLiveData<Triple<Boolean, Int, Int>>()

    /**
     * Headwear picked at random on the first successful non-supervise check, while the
     * "headwear_dialog" setting is not yet "yes".
     */
    private val _headwearLd = MutableLiveData<HeadwearInfo>()
    //点赞
    private val _likeLd = MutableLiveData<Record>()
    //取消点赞
    val deleteLikeLd = MutableLiveData<Record>()
    //评论
    internal val _commentLd = MutableLiveData<Record>()
    //删除某条评论
    val deleteCommentLd = MutableLiveData<Record>()

    val scoreStar = MutableLiveData<Int>()

    /**
     * New reminders set by the partner, collected by syncTaRemind. It is posted only when at least
     * one is new.
     */
    private val _superviseRemindLd = MutableLiveData<List<RemindTime>>()

    /**
     * True after syncPlan sees planstate 1 and has removed the plan locally.
     */
    private val _planStateDeleteLd = MutableLiveData<Boolean>()

    /**
     * True after syncPlan sees planstate 206 and has removed the plan and its invite locally.
     */
    private val _planStateKickLd = MutableLiveData<Boolean>()

    /**
     * True after syncPlan sees planstate 101.
     */
    private val _loginKickLd = MutableLiveData<Boolean>()

    /**
     * True after syncPlan sees planstate 209; unlike the other state fields, it is exposed as
     * MutableLiveData through getPlanStateClosedLd.
     */
    private val planStateClosedLd = MutableLiveData<Boolean>()

    //督学达成目标，回调
    private val achieveReward = MutableLiveData<Boolean>()

    /**
     * Posted true when deletePlan or closePlan removed at least one strong reminder. Strong
     * reminders skip the calendar deletion that weak ones get.
     */
    val jumpAlarm = MutableLiveData<Boolean>()
    //是否需要弹出云打卡引导
    private val _checkShowTipCloud = MutableLiveData<Boolean>()
    //获取评选信息
    private val _getPzRecordIds = MutableLiveData<Pair<List<Record>, List<String>>>()

    /**
     * Video progress codes: 0 at start, 1..100 for progress, -1 when done (composeVideoPath and
     * composeVideoDuration are set) and -2 on failure (composeVideoErrorMsg is set).
     */
    val composeVideoResult = MutableLiveData<Int>()

    /**
     * Assigned in onCompleted before -1 is posted, so an observer reacting to -1 reads the new
     * path.
     */
    var composeVideoPath = ""

    var composeVideoDuration: Long = 0

    /**
     * Assigned in onFailed before -2 is posted; it falls back to a fixed message when the SDK
     * passes null.
     */
    var composeVideoErrorMsg = ""


    /**
     * Parses clockRecordCloudVipGuide as "cooldownDays,maxShowCount" and falls back to a default
     * for each field on its own. For example, "3,5" gives (3, 5), ",2" gives (7, 2), and "abc"
     * gives (7, 3).
     */
    private fun getClockRecordCloudVipGuideConfig(): Pair<Int, Int> {
        val config = HomeState.getOperationConfig()
        val rawConfig = config.clockRecordCloudVipGuide
        val values = rawConfig
            .split(",")
        // Fields are trimmed before parsing, so " 3 , 5" reads the same as "3,5"; anything past
        // the second field is ignored.
        val coolDownDays = values.getOrNull(0)?.trim()?.toIntOrNull()
            ?: CLOCK_RECORD_CLOUD_TIP_DEFAULT_COOLDOWN_DAYS
        val maxShowCount = values.getOrNull(1)?.trim()?.toIntOrNull()
            ?: CLOCK_RECORD_CLOUD_TIP_DEFAULT_MAX_SHOW_COUNT
        LogUtils.d(
            TAG,
            "clockRecordCloudVipGuide raw=$rawConfig, cooldownDays=$coolDownDays, maxShowCount=$maxShowCount"
        )
        return coolDownDays to maxShowCount
    }

    /**
     * Rejects in a fixed order: VIP, purchaseEntry off, fewer than 7 local records, maxShowCount ≤
     * 0, and shows already at the max. After that, only the cooldown remains.
     */
    private fun shouldShowClockRecordCloudTip(): Boolean {
        val isVip = Sdks.account.isVip()
        if(isVip){
            return false
        }
        val tipConfig = HomeState.getOperationConfig()
        if(!tipConfig.purchaseEntry){
            return false
        }
        val repo = Repository.get()
        val clockCount = repo.loadLocalAllRecords().size
        if(clockCount < CLOCK_RECORD_CLOUD_TIP_MIN_COUNT){
            return false
        }
        val (coolDownDays, maxShowCount) = getClockRecordCloudVipGuideConfig()
        if(maxShowCount <= 0){
            return false
        }
        // The show count is stored as a string setting; an unparsable value counts as 0, so the
        // tip is not blocked by bad data.
        val showCount = repo.loadSetting("clock_record_cloud_tip_show_count", "0")
            .toIntOrNull() ?: 0
        if(showCount >= maxShowCount){
            return false
        }
        // A cooldown of 0 or less turns off the time check, so the tip is allowed as soon as the
        // count check passes.
        if(coolDownDays <= 0){
            return true
        }
        val lastShowTime = repo.loadSetting("clock_record_cloud_tip_last_show_time", "0")
            .toLongOrNull() ?: 0L
        // A last show time of 0 means it was never shown. Otherwise, with 7 days and a last show 5
        // days ago, 5×86,400,000 < 604,800,000, so this returns false until 2 more days pass.
        return lastShowTime <= 0L ||
            (System.currentTimeMillis() - lastShowTime) >= coolDownDays * MILLIS_PER_DAY
    }

    /**
     * Keeps the stored VIP state in step with the account. Called before
     * shouldShowClockRecordCloudTip so a reset of counters takes effect in the same check.
     */
    private fun syncClockRecordCloudTipVipState() {
        val isVip = Sdks.account.isVip()
        val repo = Repository.get()
        // toBooleanStrictOrNull accepts only "true" or "false"; any other stored value gives null,
        // and the reset below is then skipped.
        val lastVipState = repo.loadSetting("clock_record_cloud_tip_last_vip_state", "")
            .toBooleanStrictOrNull()
        // Only a change from VIP to non-VIP clears the show count and last show time, which lets
        // the tip run its full cycle again; the new state is then stored in every case.
        if(lastVipState == true && !isVip){
            repo.updateSettingSync("clock_record_cloud_tip_show_count", "0")
            repo.updateSettingSync("clock_record_cloud_tip_last_show_time", "0")
        }
        repo.updateSettingSync("clock_record_cloud_tip_last_vip_state", isVip.toString())
    }

    /**
     * 加载计划信息
     */
    fun loadData(plan: PlanInfo) {
        // The non-null assertion throws when planId is null, and that happens before any load
        // starts.
        val planId: String = plan.planId!!
        loadPlan(planId)
        // Each branch starts its own async pipelines, with no ordering between them. A type not
        // listed here still gets loadPlan and loadRemind.
        when (plan.type) {
            PlanUtils.TYPE_PERSONAL -> {
                //需要处理云打卡的逻辑
                if (Sdks.account.isVip()) {
                    // The VIP path fetches records incrementally by update time
                    // (syncMyRecordsVip); the other path may skip the fetch entirely
                    // (syncMyRecords). Both then read the local records.
                    syncMyRecordsVip(plan)
                    loadMyLocalRecords(plan)
                } else {
                    syncMyRecords(plan)
                    loadMyLocalRecords(plan)
                }
                // Personal lists come from the local database, so doLike also writes liked records
                // back locally.
                isPlanRecordByPage = false
            }
            PlanUtils.TYPE_SUPERVISE -> {
                //督学计划
                loadSuperviseRecords(plan)
                syncSuperviseRecords(plan)
                // 请求督学计划创建者信息
                loadCreator(plan)
                loadPlanPartner(plan)
                syncPlanPartner(plan)
                syncPlan(plan)
                isPlanRecordByPage = false
            }
            PlanUtils.TYPE_SHARED -> {
                // Shows the cached server list kept in a user setting keyed by plan id, while page
                // 1 is fetched.
                loadCacheFromSetting(plan.planId!!)
                syncMyRecordsForLoadPage(plan)
                loadMyLocalRecords(plan)
                // Calls the three-argument overload with date null; the four-argument overload
                // needs isGroup.
                loadRecordsByPage(plan, 1)
                syncTodayClockUids(plan)
                loadCreator(plan)
                loadPlanPartner(plan)
                syncPlanPartner(plan)
                syncPlan(plan)
                // With paging on, doLike does not insert the liked record into the local database.
                isPlanRecordByPage = true
            }
            PlanUtils.TYPE_COMPANY -> {
                //小队计划
                loadCacheFromSetting(plan.planId!!)
                syncMyRecordsForLoadPage(plan)
                loadMyLocalRecords(plan)
                // Team plans fetch pages through loadGroupRecordsByPage, which also loads group
                // user info for the authors.
                loadGroupRecordsByPage(plan, 1)
                syncTodayClockUids(plan)
                syncPlan(plan)
                isPlanRecordByPage = true
            }
            PlanUtils.TYPE_PUBLIC -> {
                loadCacheFromSetting(plan.planId!!)
                syncMyRecordsForLoadPage(plan)
                loadMyLocalRecords(plan)
                loadRecordsByPage(plan, 1)
                syncPlan(plan)
                isPlanRecordByPage = true
            }
            // Plaza plans load neither local records nor partners; only the first page and the
            // plan itself are fetched.
            PlanUtils.TYPE_PLAZA -> {
                loadRecordsByPage(plan, 1)
                syncPlan(plan)
                isPlanRecordByPage = true
            }
        }
        // Runs for every plan type, including types that match no branch above.
        loadRemind(plan.planId!!)
    }

    /**
     * Loads a plan by id without a local PlanInfo: it fetches the plan, then its creator, then the
     * cached list, page 1 and partners, all on separate subscriptions.
     */
    fun loadDataClient(planId: String) {
        addDispose(
            Repository.get().getPlanClient(planId)
                .doOnNext {
                    // The plan is posted in doOnNext, before the creator lookup, so the detail
                    // appears even if loading the creator fails.
                    _planDetailLd.postValue(it.toPlanAndExt())
                }
                .flatMap {
                    // Chains into the creator's user load; the resulting UserInfo reaches
                    // loadDataClientDone.
                    it.creatorId?.let { creatorId ->
                        UserState.loadUser(creatorId)
                    }
                }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::loadDataClientError,
                    onNext = ::loadDataClientDone
                )
        )

        //2.获取本地计划缓存
        loadCacheFromSetting(planId)

        // Page results go to _loadPageRecordsLd as (1, records).
        loadRecordsByPageClient(planId, 1)

        // Partners come from the client endpoint with the server total, not from executorList.
        loadPlanPartnerClient(planId)
    }

    /**
     * Reads a JSON list of server records stored under the plan id, converts each entry with
     * parseToRecord, and shows the result in the records list.
     */
    fun loadCacheFromSetting(planId: String) {
        addDispose(
            Repository.get().loadUserSettingRx(planId)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::loadCacheFromSettingError,
                    onNext = {
                        val list = GsonUtils.getObj(it, ApiRecordDataListTypeToken())
                        val records = list?.map { data -> data.parseToRecord() }
                        LogUtils.d(TAG, "loadLocalRecords:${records?.size}")
                        if (!records.isNullOrEmpty()) {
                            // Posts only a non-empty list, so a missing or empty cache leaves
                            // whatever list is already shown.
                            _recordListviewLd.postValue(records)
                        }
                    }
                )
        )
    }

    private fun loadCacheFromSettingError(error: Throwable) {
        LoadCacheErrorHandler(error)
    }

    /**
     * Reads the current user's stored records for the plan and filters them to state 0. Records
     * deleted through deletePlanRecord are kept with state 1, so they drop out here.
     */
    fun loadMyLocalRecords(plan: PlanInfo) {
        val planId = plan.planId ?: return
        addDispose(
            Repository.get().loadMyPlanRecords(planId)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::loadMyLocalRecordsError,
                    onNext = {
                        val result = it.filter { record ->
                            record.state == 0
                        }
                        val statistics = updateStatistics(result, plan)
                        //通知更新统计结果
                        _myRecordStatisticsLd.postValue(result to statistics)
                        if (plan.type == PlanUtils.TYPE_PERSONAL || (plan.type == PlanUtils.TYPE_SUPERVISE && plan.iAmExecutor())) {
                            _recordListviewLd.postValue(result)
                        }
                        LogUtils.d(TAG, "loadMyLocalRecords: success:${result.size}")
                    }
                )
        )
    }

    // the live query of the date shown last (own or supervised records); a new date's query replaces it
    private var recordsByDateTask: Disposable? = null
    /**
     * Loads own records for one date. Before the new query starts, the previous date query (own or
     * supervised) is removed from the disposables.
     */
    fun loadMyLocalRecordsByDate(plan: PlanInfo, date: String? = null) {
        val planId = plan.planId ?: return
        // recordsByDateTask is shared with loadSuperviseRecordsByDate, so switching between own
        // and supervised date views also drops the earlier query.
        recordsByDateTask?.let { getComposDisposable().remove(it) }
        addDispose(
            Repository.get().loadMyPlanRecords(planId, date)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::loadMyLocalRecordsByDateError,
                    onNext = {
                        val result = it.filter { record ->
                            record.state == 0
                        }
                        _recordListviewLd.postValue(result)
                        LogUtils.d(TAG, "loadMyLocalRecordsByDate: success:${result.size}")
                    }
                ).also { recordsByDateTask = it }
        )
    }

    private fun loadMyLocalRecordsByDateError(error: Throwable) {
        LoadMyLocalRecordsByDateErrorHandler(error)
    }

    /**
     * 加载计划信息
     */
    private fun loadPlan(planId: String) {
        // Loads the stored plan with its extension data; each emission replaces planDetailLd.
        addDispose(
            Repository.get().loadPlanAndExt(planId)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::loadPlanError,
                    onNext = {
                        _planDetailLd.postValue(it)
                    }
                )
        )
    }

    /**
     * 加载计划partner
     */
    internal fun loadPlanPartner(plan: PlanInfo) {
        // Partner ids are read from the plan's executorList. The network is not used here;
        // loadUsers runs inside createFlowable on io.
        val uidList = plan.executorList
        if (uidList.isNullOrEmpty()) {
            //也要处理，没有搭档的情况
            _planPartnerLd.postValue(emptyList<UserInfo>() to 0)
            return
        }
        // Users are stored in HomeState before posting, so observers can look them up there.
        addDispose(
            RxCreator.createFlowable {
                Repository.get().loadUsers(uidList)
            }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::loadPlanPartnerError,
                    onNext = {
                        LogUtils.d(TAG, "loadPlanPartner: size= ${it.size}")

                        HomeState.get().storeUser(it)

                        _planPartnerLd.postValue(it to it.size)

                        _myUserInfoLd.postValue(it.find { u -> u.userId == uid })
                    }
                )
        )
    }

    private fun loadCreator(plan: PlanInfo) {
        // Throws when creatorId is null; loadData calls this only for supervise and shared plans.
        val creatorId = plan.creatorId!!
        addDispose(
            UserState.loadUser(creatorId)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::loadCreatorError,
                    onNext = {
                        HomeState.get().storeUser(it)
                        _creatorLd.postValue(it)
                    }
                )
        )
    }

    /**
     * 更新统计
     */
    internal fun updateStatistics(records: List<Record>, plan: PlanInfo): PlanStatistics {
        // With no planId, returns a fresh PlanStatistics and writes nothing.
        val planId = plan.planId ?: return PlanStatistics()
        // For shared plans only the current user's records are counted, because the list can hold
        // other members' records.
        val result = if (plan.type == PlanUtils.TYPE_SHARED) {
            //只统计自己的打卡记录
            records.filter { uid == it.userId }
        } else {
            records
        }
        // now is read once, so every record is compared against the same instant for day, week and
        // month.
        val now = System.currentTimeMillis()
        var todayCheckInNum = 0
        var weekCheckInNum = 0
        var monthCheckInNum = 0

        //先去重再统计
        val linkMap = linkedMapOf<Long, Record>()
        val uniqueRecords = ArrayList<Record>()
        // The today/week/month check-in counts are taken over all records of type 0 before
        // de-duplication, so two qualifying records on the same timestamp both count here.
        for (record in result) {
            val attributes = record.loadAttributes()
            val dateSame = DateUtils.isSameDay(record.clockInDate, now)
            val weekSame = DateUtils.isSameWeek(record.clockInDate, now)
            val monthSame = DateUtils.isSameMonth(record.clockInDate, now)
            if (attributes != null && attributes.type == 0) {
                if (dateSame) {
                    todayCheckInNum++
                }
                if (weekSame) {
                    weekCheckInNum++
                }
                if (monthSame) {
                    monthCheckInNum++
                }
            }

            // Records are de-duplicated by exact clockInDate in milliseconds. A later record
            // replaces an earlier one only when the earlier one is not of type 0, so a qualifying
            // record is never replaced.
            if (!linkMap.containsKey(record.clockInDate)) {
                //没有重复的时间，直接放行
                linkMap[record.clockInDate] = record
                uniqueRecords.add(record)
            } else {
                //有重复的，旧记录不是达标记录时才替换
                val existRecord = linkMap[record.clockInDate]
                val existAttributes = existRecord?.loadAttributes()
                if (existAttributes == null || existAttributes.type != 0) {
                    // The match is by reference (===), so the replaced entry keeps its position in
                    // uniqueRecords and the list order stays the input order.
                    val existIndex = uniqueRecords.indexOfFirst { it === existRecord }
                    linkMap[record.clockInDate] = record
                    if (existIndex >= 0) uniqueRecords[existIndex] = record else uniqueRecords.add(record)
                }
            }
        }

        //计算出总体达标打卡数和不达标打卡数
        val totalRecordSize = uniqueRecords.size
        var totalFailure = 0
        var weekSuccess = 0
        var monthSuccess = 0
        // Week and month success counts are taken after de-duplication, unlike the raw time counts
        // above.
        for (record in uniqueRecords) {
            val attributes = record.loadAttributes()
            if (attributes != null && attributes.type == 0) {
                //计算周期内达标打卡的天数
                val weekSame = DateUtils.isSameWeek(record.clockInDate, now)
                val monthSame = DateUtils.isSameMonth(record.clockInDate, now)
                if (monthSame) {
                    monthSuccess++
                }
                if (weekSame) {
                    weekSuccess++
                }
            } else {
                totalFailure++
            }
        }
        // Starts from the stored statistics for the plan, or a new one, so fields not set below
        // keep their stored values.
        val repo = Repository.get()
        val statistics = repo.loadPlanStatistics(planId) ?: PlanStatistics()
        val newStatistics = statistics.clone()
        newStatistics.planId = planId
        newStatistics.userId = uid
        // This equals the number of unique records of type 0, because every unique record is
        // either a success or a failure.
        newStatistics.checkInNum = totalRecordSize - totalFailure
        newStatistics.checkInNumOfWeek = weekSuccess
        newStatistics.checkInNumOfMonth = monthSuccess
        newStatistics.checkInFailNum = totalFailure
        newStatistics.checkInNumOfToday = todayCheckInNum
        newStatistics.checkInTimeOfWeek = weekCheckInNum
        newStatistics.checkInTimeOfMonth = monthCheckInNum
        if (uniqueRecords.isNotEmpty()) {
            // Takes the first unique record in input order, so "last" is right only when the
            // caller's list is newest first.
            newStatistics.lastClockInTime = uniqueRecords.first().clockInDate
            newStatistics.lastClockInState = uniqueRecords.first().state
        } else {
            // The last state is left as stored when there are no records; only the time is cleared
            // to 0.
            newStatistics.lastClockInTime = 0
        }
        // Writes only when a value changed, and returns the new object in that case. Otherwise the
        // stored object is returned and the database is left alone.
        if (statistics != newStatistics) {
            repo.insertStatistics(newStatistics)
            return newStatistics
        } else {
            LogUtils.d(TAG, "updateStatistics: 打开统计未发生变化，跳过数据库更新步骤。")
        }
        return statistics
    }

    /**
     * 加载小组计划打卡记录
     */
    fun loadGroupRecordsByPage(plan: PlanInfo, page: Int, date: String? = null) {
        // Fetches one page of team records, posts (page, records), stores the current user's
        // records locally, then loads group user info for each author.
        val planId = plan.planId ?: return
        addDispose(
            Repository.get().getPlanRecordsV2(planId, plan.type, page, date)
                .doOnNext {
                    // Posting happens in doOnNext, so the page shows even if the user lookup below
                    // fails.
                    _loadPageRecordsLd.postValue(page to it)
                    // Only the current user's records go into the local database; other members'
                    // records exist only in the posted page.
                    Repository.get().insertRecords(
                        it.filter {
                            it.userId == uid
                        }
                    )
                    LogUtils.d(TAG, "loadGroupRecordsByPage: success")
                }
                .flatMap { records ->
                    val uids = records.mapNotNull { it.userId }
                    // An empty page still emits an empty user list, so loadGroupRecordsDone runs
                    // on every page.
                    if (uids.isEmpty()) {
                        Flowable.just(emptyList())
                    } else {
                        // Author ids are passed as collected, so a member with several records on
                        // the page appears several times.
                        Repository.get().getUserListInGroup(uids)
                    }
                }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::loadGroupRecordsError,
                    onNext = ::loadGroupRecordsDone
                )
        )
    }

    private fun loadGroupRecordsError(error: Throwable) {
        LoadGroupRecordsErrorHandler(error)
    }

    private fun loadGroupRecordsDone(users: List<UserInfo>) {
        LoadGroupRecordsResultHandler(users)
    }

    private fun loadSuperviseRecordsError(error: Throwable) {
        LoadSuperviseRecordsErrorHandler(error)
    }

    private fun loadPlanError(error: Throwable) {
        LoadPlanErrorHandler(error)
    }

    private fun loadRecordsByPageError(error: Throwable) {
        LoadRecordsByPageErrorHandler(error)
    }

    private fun loadPlanPartnerError(error: Throwable) {
        LoadPlanPartnerErrorHandler(error)
    }

    private fun loadCreatorError(error: Throwable) {
        LoadCreatorErrorHandler(error)
    }

    private fun loadMyLocalRecordsError(error: Throwable) {
        LoadMyLocalRecordsErrorHandler(error)
    }

    private fun closePlanError(error: Throwable) {
        ClosePlanErrorHandler(error)
    }

    /**
     * Marks the record as deleted (state 1) and saves it, which keeps it stored but hidden by the
     * state-0 filters. A false result is turned into an error, so onError posts null.
     */
    private fun deletePlanRecordDone(record: Record, result: Boolean) {
        if (result) {
            record.state = 1
            Repository.get().insertRecord(record)
        } else {
            throw IllegalStateException("删除打卡记录失败")
        }
    }

    private fun deletePlanRecordCheck(
        planId: String,
        record: Record,
        current: Record
    ): Publisher<Boolean> {
        // When the clone's recordId contains the plan id, no server call is made and the delete is
        // treated as successful; other ids are deleted through the server first.
        return if (current.recordId!!.contains(planId)) {
            Flowable.just(true)
        } else {
            Repository.get().deletePlanRecord(planId, record.recordId!!)
        }
    }

    private fun deletePlanRecordDelete(record: Record): Record {
        return record.clone()
    }

    /**
     * Flow: clone the record, delete it on the server or skip that step, mark it deleted locally,
     * then post the recordId. Any failure posts null instead.
     */
    fun deletePlanRecord(planId: String, record: Record) {
        addDispose(
            RxCreator.createFlowable {
                deletePlanRecordDelete(record)
            }
                .flatMap {
                    deletePlanRecordCheck(planId, record, it)
                }
                .doOnNext {
                    deletePlanRecordDone(record, it)
                }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = {
                        LogUtils.d(TAG, "deletePlanRecord: ${it.message}")
                        _deleteRecordLd.postValue(null)
                    },
                    onNext = {
                        //任意设置一个值，即可通知成功
                        _deleteRecordLd.postValue(record.recordId)
                    }
                )
        )
    }

    private fun loadSuperviseRecordsByDateError(error: Throwable) {
        LoadSuperviseRecordsByDateErrorHandler(error)
    }

    /**
     * 同步计划记录
     */
    fun syncSuperviseRecords(plan: PlanInfo) {
        // Incremental sync: reads the latest stored update time for the plan, fetches records
        // newer than that, and stores them. The first ten records are then posted with their ids
        // for the evaluation lookup.
        val planId = plan.planId ?: return
        addDispose(
            RxCreator.createFlowable {
                Repository.get().loadRecordsLastUpdateTime(planId)
            }
                .flatMap {
                    // The stored last update time is passed on as is, so the server returns only
                    // records after that point.
                    Repository.get().getPlanRecords(planId, plan.type, it)
                }
                .doOnNext {
                    Repository.get().insertRecords(it)
                }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::syncSuperviseRecordsError,
                    onNext = {
                        val result = it.take(10)
                        val recordIds = result.mapNotNull { it.recordId }
                        _getPzRecordIds.postValue(result to recordIds)
                        LogUtils.d(TAG, "syncRecords: success")
                    }
                )
        )
    }

    private fun syncSuperviseRecordsError(error: Throwable) {
        SyncSuperviseRecordsErrorHandler(error)
    }

    /**
     * Used by loadSuperviseRecords: the local supervise records go to
     * LoadSuperviseRecordsSuccessHandler together with this VM.
     */
    private fun syncSuperviseRecordsDone(records: List<Record>, plan: PlanInfo, vm: PlanDetailVM) {
        LoadSuperviseRecordsSuccessHandler(plan, vm)(records)
    }

    /**
     * 同步计划partner
     */
    fun syncPlanPartner(plan: PlanInfo) {
        // Fetches plan members from the server, saves each as a user, and stores each member's
        // alias in this plan (an empty string when it has none). The resulting uid list then goes
        // to SyncPlanPartnerSuccessHandler.
        addDispose(
            Repository.get().getExecutor(plan.planId!!)
                .map { result ->
                    val users = result.data?.userList ?: emptyList()
                    // A failure while saving stops the loop but is caught here, so members saved
                    // so far stay stored and the full uid list is still emitted.
                    try {
                        users.forEach {
                            Repository.get().insertUser(it.parse())
                            UserState.setUserAlias(it.uid, it.alias_in_plan ?: "")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    users.map { it.uid }
                }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::syncPlanPartnerError,
                    onNext = {
                        syncPlanPartnerDone(plan, vm = this, it)
                    }
                )
        )
    }

    /**
     * 重新拉取成员在计划中的别名，再刷新成员列表
     */
    fun loadPlanAlias(plan: PlanInfo) {
        // Refreshes aliases only and does not save users; loadPlanPartner then rebuilds the list
        // from executorList, so the new aliases apply.
        addDispose(
            Repository.get().getExecutor(plan.planId!!)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::syncPlanPartnerError,
                    onNext = { result ->
                        result.data?.userList?.forEach { UserState.setUserAlias(it.uid, it.alias_in_plan ?: "") }
                        loadPlanPartner(plan)
                    }
                )
        )
    }

    private fun syncPlanPartnerDone(plan: PlanInfo, vm: PlanDetailVM, it: List<String>) {
        SyncPlanPartnerSuccessHandler(plan, vm)(it)
    }

    private fun syncPlanPartnerError(error: Throwable) {
        SyncPlanPartnerErrorHandler(error)
    }

    /**
     * Fetches evaluation data for the given record ids and passes it to a handler together with
     * the records. An empty id list skips the request.
     */
    fun syncRecordPz(recordList: List<Record>, recordIdList: List<String>) {
        if (recordIdList.isEmpty()) {
            return
        }
        addDispose(
            Repository.get().getPzList(recordIdList)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::syncRecordPzError,
                    onNext = {
                        syncRecordPzDone(it, recordList)
                    }
                )
        )
    }

    private fun syncRecordPzDone(it: List<ApiPzData>, recordList: List<Record>) {
        SyncRecordPzSuccessHandler(recordList)(it)
    }

    /**
     * Errors go to SyncRecordPzIgnoreError.
     */
    private fun syncRecordPzError(error: Throwable) {
        SyncRecordPzIgnoreError(error)
    }

    /**
     * 同步计划
     */
    private fun syncPlan(plan: PlanInfo) {
        // A public plan already marked as loaded is re-posted from the given object, with no
        // server request.
        if (plan.type == PlanUtils.TYPE_PUBLIC && planDetailAready) {
            _planDetailLd.postValue(plan.toPlanAndExt())
            return
        }
        addDispose(
            Repository.get().getPlanV2(plan.planId!!)
                .doOnNext {
                    // The planstate values are checked in this order, and only one branch runs for
                    // each response.
                    if (it.planstate == 1) {
                        //已经删除的计划，需要从本地删除
                        Repository.get().deletePlan(plan)
                        _planStateDeleteLd.postValue(true)
                    } else if (it.planstate == 206) {
                        //不在计划里面
                        Repository.get().deletePlan(plan)
                        Repository.get().deletePlanInvite(plan.planId!!)
                        _planStateKickLd.postValue(true)
                    } else if (it.planstate == 209) {
                        //强制关闭的计划
                        planStateClosedLd.postValue(true)
                    } else if (it.planstate == 101) {
                        //未登录
                        _loginKickLd.postValue(true)
                    } else if (it.planId != null) {
                        //循环查找新的提醒
                        syncTaRemind(plan, it)

                        // syncTaRemind above compares reminders with plan.syncTime from the given
                        // plan, so it must run before the new sync time is recorded.
                        val time = System.currentTimeMillis()
                        Repository.get().updateSyncTime(plan.planId!!, time)

                        // Compared with equals: a changed plan is stored in full, and an unchanged
                        // one only gets its new-tip flag cleared.
                        if (it != plan) {
                            // The executorList of the local plan is copied onto the fetched plan,
                            // so storing it keeps the local partner list.
                            it.executorList = plan.executorList
                            it.syncTime = time

                            it.hasNewTip = false

                            Repository.get().insertPlan(it)
                        } else {
                            Repository.get().updatePlanNewTip(it.planId!!, false)
                            LogUtils.d(TAG, "syncPlan: 计划已是最新状态")
                        }
                    }
                }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::syncPlanError,
                    onNext = ::syncPlanDone
                )
        )
    }

    private fun syncPlanDone(it: PlanInfo) {
        SyncPlanSuccessHandler(it)
    }

    private fun syncPlanError(error: Throwable) {
        SyncPlanErrorHandler(error)
    }

    /**
     * 同步ta的记录
     */
    fun syncTaRecordsForLoadPage(plan: PlanInfo) {
        // Statistics are for the first executor only; a plan with no executors returns here
        // without a request.
        val planId = plan.planId ?: return
        val executorId = plan.executorList?.firstOrNull() ?: return
        addDispose(
            Repository.get().getTaAllRecords(planId, executorId)
                .doOnNext {
                    val result = it.filter {
                        it.state == 0
                    }
                    // updateStatistics runs with the partner's records. For non-shared types it
                    // counts them all, but it stores them under the plan id with userId set to
                    // this user's uid.
                    val statistics = updateStatistics(result, plan)
                    //通知更新统计结果
                    _taRecordStatisticsLd.postValue(result to statistics)
                }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::syncTaRecordsForLoadPageError,
                    onNext = ::syncTaRecordsForLoadPageDone
                )
        )
    }

    private fun syncTaRecordsForLoadPageDone(it: List<Record>) {
        TaRecordsSuccessHandler(it)
    }

    private fun syncTaRecordsForLoadPageError(error: Throwable) {
        TaRecordsErrorHandler(error)
    }

    /**
     * 同步我的记录,手动加载分页数据
     */
    fun syncMyRecordsForLoadPage(plan: PlanInfo) {
        // LoadPageRecordStatisticsKey supplies the stored flag for this plan; only "yes" skips the
        // remote fetch.
        val planId: String = plan.planId ?: return
        addDispose(
            RxCreator.createFlowable(LoadPageRecordStatisticsKey(planId))
                .flatMap {
                    // "yes" under has_my_record_statistics_<planId> (written by getMyAllRecords)
                    // skips the remote fetch and emits an empty list.
                    if ("yes" == it) {
                        Flowable.just(emptyList())
                    } else {
                        Repository.get().getMyAllRecords(planId)
                    }
                }
                .doOnNext {
                    // Only records with state 0 are stored, so remote deletions are not added
                    // locally.
                    if (it.isNotEmpty()) {
                        Repository.get().insertRecords(it.filter {
                            it.state == 0
                        })
                    }
                }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::syncMyRecordsForLoadPageError,
                    onNext = ::syncMyRecordsForLoadPageDone
                )
        )
    }

    private fun syncMyRecordsForLoadPageError(error: Throwable) {
        LoadPageMyRecordsErrorHandler(error)
    }

    private fun syncMyRecordsForLoadPageDone(records: List<Record>) {
        LoadPageMyRecordsSuccessHandler(records)
    }

    /**
     * 同步计划记录
     */
    fun syncMyRecords(plan: PlanInfo) {
        // Same flag check as syncMyRecordsForLoadPage. When a fetch does happen, the plan's upload
        // records are deleted first, then all own records are fetched again.
        val planId = plan.planId ?: return
        addDispose(
            RxCreator.createFlowable(MyRecordStatisticsKey(planId))
                .flatMap {
                    if ("yes" == it) {
                        Flowable.just(emptyList())
                    } else {
                        // Runs inside flatMap on the io thread, before the fetch is subscribed.
                        Repository.get().deleteUploadRecords(planId)
                        Repository.get().getMyAllRecords(planId)
                    }
                }
                .doOnNext {
                    if (it.isNotEmpty()) {
                        // For personal plans with record upload on, the fetched records are posted
                        // for the evaluation lookup and not inserted here. Every other case stores
                        // the state-0 records.
                        if (plan.type == PlanUtils.TYPE_PERSONAL && plan.isRecordUpload) {
                            val recordIds = it.mapNotNull { it.recordId }
                            _getPzRecordIds.postValue(it to recordIds)
                        } else {
                            Repository.get().insertRecords(it.filter {
                                it.state == 0
                            })
                        }
                    }
                }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::syncMyRecordsError,
                    onNext = ::syncMyRecordsDone
                )
        )
    }

    private fun syncMyRecordsDone(records: List<Record>) {
        SyncMyRecordsSuccessHandler(records)
    }

    private fun syncMyRecordsError(error: Throwable) {
        SyncMyRecordsErrorHandler(error)
    }

    /**
     * 同步计划记录
     */
    fun syncMyRecordsVip(plan: PlanInfo) {
        // The sync offset is kept per plan under "last_request_offset_vip_plan_<planId>" and holds
        // the highest updateTime seen.
        val planId: String = plan.planId ?: return
        val key = "last_request_offset_vip_plan_$planId"
        addDispose(
            RxCreator.createFlowable {
                Repository.get().loadUserSettingSync(key)
            }
                .flatMap {
                    // An offset of exactly "0" is a full sync, so the plan's upload records are
                    // cleared before fetching.
                    if ("0".equals(it)) {
                        Repository.get().deleteUploadRecords(planId)
                    }
                    Repository.get().getMyAllRecordsVip(planId, it)
                }
                .doOnNext {
                    // The offset moves only when records arrive; an empty response leaves it as it
                    // was, so the next call asks from the same point.
                    if (it.isNotEmpty()) {
                        var lastUpdateTime = 0L
                        val recordIds = ArrayList<String>()
                        it.forEach {
                            val recordId = it.recordId
                            if (recordId != null) {
                                recordIds.add(recordId)
                            }
                            // Keeps the largest updateTime. For example, records at 100, 250 and
                            // 180 store "250" as the next offset.
                            if (it.updateTime > lastUpdateTime) {
                                lastUpdateTime = it.updateTime
                            }
                        }
                        _getPzRecordIds.postValue(it to recordIds)

                        Repository.get().updateUserSetting(key, lastUpdateTime.toString())
                    }
                }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::syncMyRecordsVipError,
                    onNext = ::syncMyRecordsVipDone
                )
        )
    }

    private fun syncMyRecordsVipError(error: Throwable) {
        VipRecordsErrorHandler(error)
    }

    private fun syncMyRecordsVipDone(records: List<Record>) {
        VipRecordsSuccessHandler(records)
    }

    /**
     * 获取今日打卡用户
     */
    fun syncTodayClockUids(plan: PlanInfo) {
        // The date is taken from the device clock in yyyy-MM-dd form, so the list covers the
        // device's current day.
        val planId = plan.planId ?: return
        val date = DateUtils.formatDate(Date(), "yyyy-MM-dd")
        addDispose(
            Repository.get().getPlanClockUserListByDate(planId, date)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::syncTodayClockUidsError,
                    onNext = ::syncTodayClockUidsDone
                )
        )
    }

    private fun syncTodayClockUidsDone(uids: Set<String>) {
        LogUtils.i("PlanFragmentVM", " syncTodayClockUids: success:${uids}")
        _todayClockUidsLd.postValue(uids)
    }

    private fun syncTodayClockUidsError(error: Throwable) {
        SyncTodayClockUidsErrorHandler(error)
    }

    /**
     * 加入计划
     */
    fun joinPlan(activity: BaseActivity, planId: String?) {
        if (planId == null) {
            return
        }
        // The plan is read from planDetailLd before the request. If it is still null, even a
        // successful join counts as a failure and nothing is stored.
        val plan = planDetailLd().value
        addDispose(
            Repository.get().joinPlan(planId)
                .map {
                    // Success emits (true, null), so the success toast always uses join_success;
                    // failure emits the server errorMsg and falls back to join_fail.
                    if (it.isSuccess && plan != null) {
                        Repository.get().insertPlan(plan)
                        true to null
                    } else {
                        false to it.errorMsg
                    }
                }
                .compose(RxSchedulers.flowableIoToMain())
                .subscribe(
                    {
                        if (it.first) {
                            ToastUtils.show(
                                ContextProvider.getGlobalContext(),
                                it.second ?: (ContextProvider.getGlobalContext()
                                    .getString(R.string.join_success))
                            )
                            // The detail screen is started again with the current plan, and this
                            // activity is finished.
                            PlanDetailActivity.start(
                                activity,
                                planDetailLd().value
                            )
                            activity.finish()
                        } else {
                            ToastUtils.show(
                                ContextProvider.getGlobalContext(),
                                it.second ?: (ContextProvider.getGlobalContext()
                                    .getString(R.string.join_fail))
                            )
                        }
                    },
                    {
                        it.printStackTrace()
                    }
                )
        )
    }

    /**
     * 删除计划
     */
    fun deletePlan(plan: PlanInfo) {
        // Deletes on the server; when the server confirms, deletes the plan, its records and its
        // reminders locally. The boolean result goes to deletePlanLd.
        addDispose(
            Repository.get().deletePlanById(plan.planId!!)
                .doOnNext {
                    if (it) {
                        Repository.get().deletePlan(plan)
                        Repository.get().deleteRecordsByPlanId(plan.planId!!)

                        // Runs synchronously on the io thread; the alarm flag is posted only when
                        // a strong reminder was removed.
                        if (deletePlanRemind(plan)) {
                            jumpAlarm.postValue(true)
                        }
                    }
                }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = {
                        if (it.message == "kick login(errorCode=101)") {
                            EventbusUtils.post(KickLoginEvent())
                        } else {
                            it.printStackTrace()
                        }
                        _deletePlanLd.postValue(false)
                    },
                    onNext = {
                        _deletePlanLd.postValue(it)
                    }
                )
        )
    }

    /**
     * Deletes every stored reminder of the plan on the calling thread. Weak reminders also lose
     * their calendar event by eventId; strong reminders only set the return flag. With no planId
     * it returns false.
     */
    fun deletePlanRemind(plan: PlanInfo): Boolean {
        plan.planId?.let {
            val remindTimeList = Repository.get().loadRemindTimeByPlanSync(it)
            var jumpAlarm = false
            remindTimeList.forEach { remindTime ->
                Repository.get().deleteRemindTime(remindTime)
                if (remindTime.strong) {
                    jumpAlarm = true
                } else {
                    CalenderRemindUtils.deleteEventById(
                        context = ContextProvider.getGlobalContext(),
                        eventID = remindTime.eventId
                    )
                }
            }
            return jumpAlarm
        }
        return false
    }

    /**
     * 关闭计划
     */
    fun closePlan(plan: PlanAndExt) {
        // Sends false to closePlan; restartPlan sends true to the same call. On success, reminders
        // are removed before the result handler runs.
        Repository.get().closePlan(plan.planId!!, false)
            .doOnNext {
                // A PlanAndExt is passed where deletePlanRemind expects a PlanInfo, so the plan's
                // reminders are cleared only when the close succeeded.
                if (it && deletePlanRemind(plan)) {
                    jumpAlarm.postValue(true)
                }
            }
            .subscribeOn(Schedulers.io())
            .safeSubscribeBy(
                onError = ::closePlanError,
                onNext = {
                    closePlanDone(plan, it)
                }
            )
    }

    private fun closePlanDone(plan: PlanAndExt, it: Boolean) {
        ClosePlanResultHandler(plan)(it)
    }

    /**
     * 重启计划
     */
    fun restartPlan(planId: String) {
        Repository.get().closePlan(planId, true)
            .subscribeOn(Schedulers.io())
            .safeSubscribeBy(
                onError = ::restartPlanError,
                onNext = {
                    restartPlanDone(planId, it)
                }
            )
    }

    private fun restartPlanError(it: Throwable) {
        RestartPlanErrorHandler(it)
    }

    private fun restartPlanDone(planId: String, it: Boolean) {
        RestartPlanResultHandler(planId)(it)
    }

    /**
     * 推送计划
     */
    fun sendMsg(planId: String, targetUid: String, action: Int) {
        // The result is observed on the main thread, and the outcome goes to SendMsgSuccessHandler
        // or SendMsgErrorHandler.
        Repository.get().pushMsg(planId, targetUid, action)
            .compose(RxSchedulers.flowableIoToMain())
            .subscribeBy(
                onError = ::sendMsgError,
                onNext = ::sendMsgDone
            )
    }

    private fun sendMsgError(error: Throwable) {
        SendMsgErrorHandler(error)
    }

    private fun sendMsgDone(it: Boolean) {
        SendMsgSuccessHandler(it)
    }

    /**
     * Both ids are asserted non-null. The server result goes to ScoreStarResultHandler with this
     * VM.
     */
    fun scoreStar(plan: PlanInfo, record: Record, star: Int) {
        addDispose(
            Repository.get().starScore(plan.planId!!, record.recordId!!, star)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::scoreStarError,
                    onNext = {
                        scoreStarDone(record, it)
                    }
                )
        )
    }

    private fun scoreStarDone(record: Record, result: BaseResult<JsonObject>) {
        ScoreStarResultHandler(record, this)(result)
    }

    private fun scoreStarError(error: Throwable) {
        ScoreStarErrorHandler(error)
    }

    /**
     * 上传计划
     */
    fun editPlanUpload(plan: PlanInfo) {
        addDispose(
            Repository.get().uploadPlan(plan)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::editPlanUploadError,
                    onNext = ::editPlanUploadDone
                )
        )
    }

    /**
     * 上传设置了ta提醒的计划
     */
    fun editPlanRemindUpload(plan: PlanInfo) = editPlanUpload(plan)

    private fun editPlanUploadDone(it: BaseResult<Any>) {
        EditPlanUploadResultHandler(it)
    }

    private fun editPlanUploadError(error: Throwable) {
        EditPlanUploadErrorHandler(error)
    }

    /**
     * 把本地打卡记录上传到云端
     */
    fun cloudUploadPlan(plan: PlanInfo) {
        // A plan without attributes gets an empty PlanInfoAttributes before the recordUpload
        // check.
        if (plan.attributes == null) {
            plan.attributes = PlanInfoAttributes()
        }
        // Turns on upload and sends the plan only when the flag was false. A flag that is already
        // true, or null, leaves the plan as it is, and records are uploaded in every case.
        if (plan.attributes?.recordUpload == false) {
            plan.attributes!!.recordUpload = true
            editPlanUpload(plan)
        }
        var uploadCount = 0
        addDispose(
            Repository.get().loadLocalRecords(plan.planId!!)
                .flatMap { localRecordList ->
                    Flowable.fromIterable(localRecordList)
                        .map { record ->
                            val warp = RecordWarp()
                            warp.record = record
                            // Record attributes are stored as a JSON string and parsed to
                            // RecordAttributes for each record.
                            warp.attributes = GsonUtils.getObj(record.attributes, RecordAttributes::class.java)
                            warp.date = DateUtils.formatDate(Date(record.clockInDate), "yyyy-MM-dd")
                            val imageList = ArrayList<ImageData>()
                            if (warp.attributes?.imageMedias != null) {
                                for (media in warp.attributes?.imageMedias!!) {
                                    val imageData = ImageData()
                                    imageData.imageUri = media.url
                                    imageData.imageMimeType = media.mimeType
                                    // The image name is the media URL followed directly by its
                                    // MIME type.
                                    imageData.imageName = media.url + media.mimeType
                                    imageList.add(imageData)
                                }
                            }
                            // An AudioData is always created, and is left empty when the record
                            // has no audio.
                            val audioData = AudioData()
                            warp.attributes?.audioMedia?.let {
                                audioData.uri = it.url
                                audioData.path = Uri.parse(it.url).path
                                audioData.duration = it.duration
                                audioData.mimeType = it.mimeType
                            }
                            warp.recordMediaData = RecordMediaData(imageList, audioData)
                            // Compression runs before upload, inside map on the io thread, one
                            // record at a time.
                            UploadMediaUtils.compressor(warp.recordMediaData!!)
                            warp
                        }
                }
                .flatMap { recordWarp ->
                    recordWarp.recordMediaData?.let {
                        // recordMediaData is always set in the map above, so every record reaches
                        // the upload step.
                        UploadMediaUtils.upload(it).map { recordWarp }
                    }
                }
                .flatMap { recordWarp ->
                    if (recordWarp.attributes != null && recordWarp.date != null && recordWarp.recordMediaData != null) {
                        recordWarp.attributes?.medias = PlanCreator.getMedias(recordWarp.recordMediaData!!)
                        recordWarp.attributes?.audios = PlanCreator.getAudio(recordWarp.recordMediaData!!)
                        // Uploaded media replace medias and audios in the attributes, then the
                        // record is saved on the server with its original date and createTime.
                        Repository.get().savePlanRecord(
                            recordWarp.record?.planId ?: "",
                            recordWarp.attributes!!,
                            recordWarp.date!!,
                            null,
                            null,
                            recordWarp.record?.createTime
                        ).map {
                            recordWarp.newRecord = it.first
                            recordWarp
                        }
                    } else {
                        //缺少数据的记录直接跳过
                        Flowable.empty()
                    }
                }
                .subscribeOn(Schedulers.io())
                .subscribe({ warp ->
                    if (warp != null) {
                        // The server's new record replaces the local one: it is inserted, then the
                        // old record is deleted.
                        if (warp.newRecord != null && warp.record != null) {
                            Repository.get().insertRecord(warp.newRecord!!)
                            Repository.get().deleteRecord(warp.record!!)
                        }
                        // uploadCount only feeds the log line and is not reported elsewhere.
                        uploadCount++
                        LogUtils.i(TAG, "cloudUploadPlan uploadCount=$uploadCount ")
                    }
                }, {
                    it.printStackTrace()
                })
        )
    }

    private fun loadDataClientError(error: Throwable) {
        LoadDataClientErrorHandler(error)
    }

    /**
     * The creator from loadDataClient is stored in HomeState before it is posted, as in
     * loadCreator.
     */
    private fun loadDataClientDone(it: UserInfo) {
        HomeState.get().storeUser(it)
        _creatorLd.postValue(it)
    }

    /**
     * 获取提醒计时
     */
    fun loadRemind(planId: String) {
        // Only the count is kept; the reminder list is read on io and observed on the main thread.
        addDispose(
            Repository.get().loadRemindTimeByPlan(planId)
                .compose(RxSchedulers.flowableIoToMain())
                .subscribe({
                    LogUtils.i(TAG, "planid=$planId loadRemind size=${it.size}")
                    _remindCountLd.postValue(it.size)
                }, {
                    it.printStackTrace()
                })
        )
    }

    fun checkResultLd(): LiveData<Triple<Boolean, Int, Int>> {
        return _checkResultLd
    }

    /**
     * 处理奖励
     */
    fun handleCheckResult(plan: PlanInfo, success: Boolean, score: Int) {
        // A failed check posts (false, 0, 0) and awards nothing.
        if (!success) {
            _checkResultLd.postValue(Triple(false, 0, 0))
            return
        }
        // Supervise plans post (true, 0, score) and get no headwear or luck value.
        if (plan.type == PlanUtils.TYPE_SUPERVISE) {
            //督学计划打卡成功
            _checkResultLd.postValue(Triple(true, 0, score))

            //分数达标，达成奖励，更新计划数据
            if (plan.score != null && plan.reward != null && plan.reward?.isSet == true && plan.reward?.state == 0) {
                // Example: stored score 90, new score 15 and target 100 give 105 ≥ 100, so the
                // goal is claimed. The reward must be set and have state 0.
                val finalScore = plan.score!! + score
                if (finalScore >= plan.reward!!.targetPoints) {
                    achieveSuperviseGoal(plan)
                }
            }
            return
        }
        //获取配置，是否需要随机头饰，客户端实现
        Repository.get().loadSettingRx("headwear_dialog")
            .map {
                "yes" == it
            }
            .subscribeBy(
                onError = ::handleCheckResultError,
                onNext = {
                    if (it) {
                        // nextInt(0, 4) gives 0 to 3, so a repeat check can add no luck.
                        val luckValue = Random.nextInt(0, 4)
                        HeadwearState.get().addLuckValue(luckValue)
                        _checkResultLd.postValue(Triple(true, luckValue, score))
                    } else {
                        //写入头饰dialog已经展示状态
                        Repository.get().insertSetting("headwear_dialog", "yes")
                        //随机获取一个头饰
                        val index = Random.nextInt(0, 4)
                        // The index is 0 to 3 and is read from the current headwear list; a null
                        // list gives null headwear.
                        val headwearInfo = HeadwearState.get().headwearListLd().value?.get(index)
                        //自动换上头饰
                        HeadwearState.get().switchHeadwear(headwearInfo)
                        //随机头饰加运气值
                        val luckValue = Random.nextInt(1, 4)
                        HeadwearState.get().addLuckValue(luckValue)
                        // This branch posts only the headwear and does not post to _checkResultLd.
                        _headwearLd.postValue(headwearInfo)
                    }

                }
            )
    }

    private fun handleCheckResultError(error: Throwable) {
        HandleCheckResultErrorHandler(error)
    }

    fun headwearLd(): LiveData<HeadwearInfo> {
        return _headwearLd
    }


    fun achieveSuperviseGoal(plan: PlanInfo) {
        // Nothing happens without a reward id. achieveReward is set true only when the server
        // reports success.
        if (plan.reward?.rid == null) {
            return
        }
        val rid = plan.reward!!.rid!!
        addDispose(
            Repository.get().achiveGoal(rid)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::achieveSuperviseGoalError,
                    onNext = {
                        if (it.isSuccess) {
                            achieveReward.postValue(true)
                        }
                    }
                )
        )
    }

    private fun achieveSuperviseGoalError(error: Throwable) {
        AchieveSuperviseGoalErrorHandler(error)
    }

    /**
     * 加载我的bbs打卡记录
     */
    fun loadMyBbsRecords() {
        // Server bbs records replace the visible list only when there is at least one.
        addDispose(
            Repository.get().getMyBbsRecords()
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::loadMyBbsRecordsError,
                    onNext = {
                        if (it.isNotEmpty()) {
                            _recordListviewLd.postValue(it)
                        }
                        LogUtils.d(TAG, "loadMyBbsRecords: success:${it.size}")
                    }
                )
        )
    }

    private fun loadMyBbsRecordsError(error: Throwable) {
        LoadMyBbsRecordsErrorHandler(error)
    }

    /**
     * 加载单个计划的打卡记录
     */
    fun loadRecordsByPageClient(planId: String, page: Int) {
        // Client page fetch for a plan id only: it posts (page, records) and stores nothing
        // locally.
        addDispose(
            Repository.get().getPlanRecordsClient(planId, page)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::loadRecordsByPageClientError,
                    onNext = {
                        _loadPageRecordsLd.postValue(page to it)
                        LogUtils.d(TAG, "loadRecordsByPageClient: success")
                    }
                )
        )
    }

    private fun loadRecordsByPageClientError(error: Throwable) {
        LoadRecordsByPageClientErrorHandler(error)
    }

    fun loadPlanPartnerClient(planId: String) {
        addDispose(
            Repository.get().getExecutorClient(planId)
                .map {
                    val users = it.data?.userList ?: emptyList()
                    // The count is the server total (0 when missing), not the size of the returned
                    // list.
                    val total = it.data?.total ?: 0
                    users.map { it.parse() } to total
                }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::loadPlanPartnerClientError,
                    onNext = {
                        _planPartnerLd.postValue(it)
                    }
                )
        )
    }

    private fun loadPlanPartnerClientError(error: Throwable) {
        LoadPlanPartnerClientErrorHandler(error)
    }

    fun planDetailLd(): LiveData<PlanAndExt> {
        return _planDetailLd
    }

    fun loadPageRecordsLd(): LiveData<Pair<Int, List<Record>>> {
        return _loadPageRecordsLd
    }

    /**
     * Reads the stored records of a supervise plan and hands them to the supervise success handler
     * with this VM.
     */
    fun loadSuperviseRecords(plan: PlanInfo) {
        val planId: String = plan.planId ?: return
        addDispose(
            Repository.get().loadRecords(planId)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::loadSuperviseRecordsError,
                    onNext = {
                        syncSuperviseRecordsDone(it, plan, this)
                    }
                )
        )
    }

    fun loadSuperviseRecordsByDate(plan: PlanInfo, date: String?) {
        val planId: String = plan.planId ?: return
        // Drops the previous date query, shared with loadMyLocalRecordsByDate, before starting
        // this one.
        recordsByDateTask?.let { getComposDisposable().remove(it) }
        addDispose(
            Repository.get().loadRecords(planId, date)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::loadSuperviseRecordsByDateError,
                    onNext = {
                        LogUtils.d(TAG, "loadSuperviseRecordsByDate:${it.size}")
                        _recordListviewLd.postValue(it)
                    }
                ).also { recordsByDateTask = it }
        )
    }

    /**
     * Routes to the team loader, which also fetches authors, or to the plain loader. loadData
     * calls the plain three-argument overload directly.
     */
    fun loadRecordsByPage(plan: PlanInfo, page: Int, isGroup: Boolean, date: String? = null) {
        if (isGroup) {
            loadGroupRecordsByPage(plan, page, date)
        } else {
            loadRecordsByPage(plan, page, date)
        }
    }


    /**
     * Fetches one page with the plan type and an optional date filter. It posts (page, records)
     * and stores only the current user's records.
     */
    fun loadRecordsByPage(plan: PlanInfo, page: Int, date: String? = null) {
        val planId = plan.planId ?: return
        addDispose(
            Repository.get().getPlanRecordsV2(planId, plan.type, page, date)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::loadRecordsByPageError,
                    onNext = {
                        _loadPageRecordsLd.postValue(page to it)
                        Repository.get().insertRecords(it.filter {
                            it.userId == uid
                        })
                        LogUtils.d(TAG, "loadRecordsByPage: success")
                    }
                )
        )
    }

    /**
     * Deletes a comment on the server; the result goes to DeleteCommentResultHandler together with
     * the record and comment.
     */
    fun deleteComment(record: Record, comment: RecordComment) {
        addDispose(
            Repository.get().deleteComment(record.recordId!!, comment.id)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::deleteCommentError,
                    onNext = {
                        deleteCommentResult(it, record, comment)
                    }
                )
        )
    }

    private fun deleteCommentResult(
        it: Boolean,
        record: Record,
        comment: RecordComment
    ) {
        DeleteCommentResultHandler(record, comment, this)(it)
    }

    private fun deleteCommentError(error: Throwable) {
        DeleteCommentErrorHandler(error)
    }

    /**
     * The comment is addressed to the record owner; a reply also carries the uid of the comment it
     * answers. Failure posts null to commentLd.
     */
    fun comment(record: Record, to: RecordComment?, commentText: String) {
        addDispose(
            Repository.get().comment(
                record.userId!!,
                record.recordId!!,
                commentText,
                record.planId!!,
                to?.uid
            )
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                        _commentLd.postValue(null)
                    },
                    onNext = {
                        commentResult(it, commentText, record, to)
                    }
                )
        )
    }

    private fun commentResult(
        commentId: Long,
        commentText: String,
        record: Record,
        to: RecordComment?
    ) {
        CommentIdHandler(commentText, this, record, to)(commentId)
    }

    /**
     * Sets doingLike before any request, then toggles: with no like from uid in zan it likes,
     * otherwise it removes the first like found.
     */
    fun clickLike(record: Record) {
        doingLike = true
        var like: RecordLike? = null
        if (record.zan != null) {
            var loop: RecordLike? = null
            for (item in record.zan!!) {
                if (item.uid == uid) {
                    loop = item
                    break
                }
            }
            like = loop
        }
        //没点赞
        if (like == null) {
            doLike(record)
        } else {
            deleteLike(record, like)
        }
    }

    /**
     * Runs the request on io and handles the result on the main thread.
     */
    private fun doLike(record: Record) {
        addDispose(
            Repository.get().like(record.userId!!, record.recordId!!, record.planId!!)
                .compose(RxSchedulers.flowableIoToMain())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                        _likeLd.postValue(null)
                    },
                    onNext = {
                        val like = RecordLike()
                        like.id = it.toString()
                        like.uid = uid
                        if (record.zan == null) {
                            record.zan = arrayListOf(like)
                        } else {
                            record.zan!!.add(like)
                        }
                        val clone = record.clone()
                        clone.updateTime += 1
                        if (!isPlanRecordByPage) {
                            // Only non-paged lists, whose data comes from the local database, get
                            // the liked record stored locally.
                            Repository.get().insertRecord(clone)
                        }
                        _likeLd.postValue(clone)
                    }
                )
        )
    }

    private fun deleteLike(record: Record, like: RecordLike) {
        // A like without a server id cannot be deleted, so the call does nothing.
        if (like.id == null) {
            return
        }
        addDispose(
            Repository.get().deleteLike(record.recordId!!, like.id!!)
                .compose(RxSchedulers.flowableIoToMain())
                .subscribeBy(
                    onError = ::deleteLikeError,
                    onNext = {
                        deleteLikeResult(it, record, like, this)
                    }
                )
        )
    }

    private fun deleteLikeError(error: Throwable) {
        DeleteLikeErrorHandler(error)
    }

    private fun deleteLikeResult(
        it: Boolean,
        record: Record,
        like: RecordLike,
        vm: PlanDetailVM
    ) {
        DeleteLikeResultHandler(record, like, vm)(it)
    }

    /**
     * Type 0 reports a plan with its exposed fields as JSON; a missing id or JSON becomes an empty
     * string.
     */
    fun reportPlan(plan: PlanInfo) {
        val reportContent = GsonUtils.toJsonWithExpose(plan)
        report(0, plan.planId ?: "", reportContent ?: "")
    }

    /**
     * Type 1 reports a record, keyed by recordId.
     */
    fun reportRecord(record: Record) {
        val reportContent = GsonUtils.getJsonString(record)
        report(1, record.recordId ?: "", reportContent ?: "")
    }

    private fun report(type: Int, key: String, content: String) {
        addDispose(
            Repository.get().report(type, key, content)
                .compose(RxSchedulers.flowableIoToMain())
                .subscribeBy(
                    onError = ::reportError,
                    onNext = ::reportDone
                )
        )
    }

    private fun reportError(error: Throwable) {
        ReportErrorHandler(error)
    }

    private fun reportDone(it: Boolean) {
        ReportResultHandler(it)
    }

    fun superviseRemindLd(): LiveData<List<RemindTime>> {
        return _superviseRemindLd
    }

    private fun syncTaRemind(plan: PlanInfo, result: PlanInfo) {
        //找新的提醒
        if (plan.iAmExecutor() && result.attributes != null && result.attributes?.taRemind != null) {
            val remindTimeList = ArrayList<RemindTime>()
            try {
                result.attributes!!.taRemind!!.forEach {
                    LogUtils.i(TAG, "_superviseRemindLd ${it.updateTime}  ${plan.syncTime}")
                    // A reminder is new when its updateTime is after the plan's last syncTime. The
                    // key joins planId, day frequency, hour and minute with "#". Example: plan
                    // "p1", frequency 5, 8:30 gives "p1#5#8#30".
                    if (it.updateTime > plan.syncTime) {
                        remindTimeList.add(
                            RemindTime(
                                key = "${plan.planId}#${it.dayFrequency}#${it.hourTime}#${it.minuteTime}",
                                planId = plan.planId,
                                planName = plan.title,
                                planIcon = plan.assetId,
                                dayFrequency = RemindUtils.convertIntDayFrequency(it.dayFrequency),
                                hourTime = it.hourTime,
                                minuteTime = it.minuteTime,
                                ta = true,
                                eventId = 0,
                                strong = it.strongRemind,
                                open = true
                            )
                        )
                    }
                }
                // Nothing is posted when no reminder is newer than the last sync.
                if (remindTimeList.isNotEmpty()) {
                    _superviseRemindLd.postValue(remindTimeList)
                }
            } catch (throwable: Throwable) {
                // Any error while building reminders is logged with the raw taRemind value, and
                // the reminders gathered so far are dropped.
                LogUtils.e("GsonUtils", "json - ${result.attributes!!.taRemind!!}", throwable)
            }
        }
    }

    fun planPartnerLd(): LiveData<Pair<List<UserInfo>, Int>> {
        return _planPartnerLd
    }

    fun todayClockUidsLd(): LiveData<Set<String>> {
        return _todayClockUidsLd
    }

    fun deletePlanLd(): LiveData<Boolean> {
        return _deletePlanLd
    }

    fun creatorLd(): LiveData<UserInfo> {
        return _creatorLd
    }

    fun myUserInfoLd(): LiveData<UserInfo> {
        return _myUserInfoLd
    }

    fun remindCountLd(): LiveData<Int> {
        return _remindCountLd
    }

    fun recordListviewLd(): LiveData<List<Record>> {
        return _recordListviewLd
    }

    fun deleteRecordLd(): LiveData<String> {
        return _deleteRecordLd
    }

    /**
     * 我的打卡记录、当前周期内的基本统计
     */
    fun myRecordStatisticsLd(): LiveData<Pair<List<Record>, PlanStatistics>> {
        return _myRecordStatisticsLd
    }

    fun taRecordStatisticsLd(): LiveData<Pair<List<Record>, PlanStatistics>> {
        return _taRecordStatisticsLd
    }

    fun likeLd(): LiveData<Record> {
        return _likeLd
    }

    fun commentLd(): LiveData<Record> {
        return _commentLd
    }

    fun planStateDeleteLd(): LiveData<Boolean> {
        return _planStateDeleteLd
    }

    fun planStateKickLd(): LiveData<Boolean> {
        return _planStateKickLd
    }

    fun loginKickLd(): LiveData<Boolean> {
        return _loginKickLd
    }

    /**
     * Returns the mutable field itself, so callers can post to it.
     */
    fun getPlanStateClosedLd(): MutableLiveData<Boolean> {
        return planStateClosedLd
    }

    fun getAchieveReward(): MutableLiveData<Boolean> {
        return achieveReward
    }

    fun publishBbsPlan(context: BaseActivity, planId: String) {
        addDispose(
            Repository.get().publishPlanToBbs(planId)
                .compose(RxSchedulers.flowableIoToMain())
                .subscribeBy(
                    onError = {
                        publishBbsPlanError(context, it)
                    },
                    onNext = {
                        publishBbsPlanDone(context, it)
                    }
                )
        )
    }

    private fun publishBbsPlanDone(context: BaseActivity, result: BaseResult<Any>) {
        PublishBbsPlanResultHandler(context)(result)
    }

    private fun publishBbsPlanError(context: BaseActivity, it: Throwable) {
        PublishBbsPlanErrorHandler(context)(it)
    }

    fun getPlanDetailAready(): Boolean {
        return planDetailAready
    }

    fun setPlanDetailAready(planDetailAready: Boolean) {
        this.planDetailAready = planDetailAready
    }

    /**
     * The VIP state is synced and the tip decision made in one io task, so any counter reset
     * applies to the same decision. The result is posted as true or false.
     */
    fun checkShowCloudTip() {
        addDispose(
            RxCreator.createFlowable {
                syncClockRecordCloudTipVipState()
                shouldShowClockRecordCloudTip()
            }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::checkShowCloudTipError,
                    onNext = {
                        if (it) {
                            _checkShowTipCloud.postValue(true)
                        } else {
                            _checkShowTipCloud.postValue(false)
                        }
                    }
                )
        )
    }

    private fun checkShowCloudTipError(it: Throwable) {
        CheckShowCloudTipErrorHandler(it)
    }

    /**
     * Runs MarkClockRecordCloudTipShownAction on io. Only errors are handled, and the emitted
     * value is ignored.
     */
    fun markClockRecordCloudTipShown() {
        addDispose(
            RxCreator.createFlowable(MarkClockRecordCloudTipShownAction)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = ::markClockRecordCloudTipShownError
                )
        )
    }

    private fun markClockRecordCloudTipShownError(it: Throwable) {
        MarkClockRecordCloudTipShownErrorHandler(it)
    }

    fun checkShowTipCloud(): LiveData<Boolean> {
        return _checkShowTipCloud
    }

    fun getPzRecordIds(): LiveData<Pair<List<Record>, List<String>>> {
        return _getPzRecordIds
    }

    fun clickGenerateVideo(context: Context, plan: PlanInfo) {
        if (Sdks.account.isVip()) {
            generateVideo(context, plan)
        } else {
            // Non-VIP users are limited by the stored "generate_video_free_count", which
            // onCompleted raises by one after each finished video.
            addDispose(Repository.get().loadSettingRx("generate_video_free_count")
                .compose(RxSchedulers.flowableIoToMain())
                .subscribe({
                    // Parsed as (count or 0) ≤ 3: counts 0 to 3 and unparsable values generate, so
                    // there are four free videos; count 4 shows the upgrade dialog.
                    if(it.toIntOrNull() ?: 0 <= 3){
                        generateVideo(context, plan)
                    }else{
                        val title = context.getString(R.string.update_vip)
                        val message = context.getString(R.string.update_vip_tip_1)
                        val leftButtonText = context.getString(R.string.got_it)
                        val rightButtonText = context.getString(R.string.go_to_update_vip)
                        val dialog = DefaultAlertDialog(context, title, message, leftButtonText, rightButtonText)
                        dialog.setRightClickListener { view -> 
                            MemberDetailActivity.start(context)
                            PlanLogger.vPremiumDetail("3")
                        }
                        dialog.show()
                    }
                }, { it.printStackTrace() }))
        }
    }

    fun generateVideo(context: Context, plan: PlanInfo){
        // Personal and supervise plans use the list currently held in _recordListviewLd; shared
        // plans load their records on io first. Other types do nothing.
        if(plan.type == PlanUtils.TYPE_PERSONAL || plan.type == PlanUtils.TYPE_SUPERVISE){
            generateVideoFromMyRecords(context, _recordListviewLd.value)
        }else if(plan.type == PlanUtils.TYPE_SHARED){
            addDispose(RxCreator.createFlowable {
                generateVideoSource(plan)
            }.compose(RxSchedulers.flowableIoToMain()).subscribe({
                generateVideoFromMyRecords(context, it)
            }, { it.printStackTrace() }))
        }
    }

    private fun generateVideoSource(plan: PlanInfo):List<Record>{
        return GenerateVideoRecordsLoader(plan)()
    }

    /**
     * Builds one text line per record and gathers its media URLs, then starts composing. A null or
     * empty list shows a toast instead.
     */
    fun generateVideoFromMyRecords(context: Context, records: List<Record>?){
        val bodyList = ArrayList<String>()
        val imageList = mutableListOf<String>()
        if(records != null){
            for (record in records){
                val attribute = record.loadAttributes()
                val body = StringBuilder("")
                // Each line is the dot-formatted clock-in date, two spaces, then the content, or
                // "打卡" when the content is empty.
                body.append(DateUtils.getDotDateString(record.clockInDate))
                body.append("  ")
                if(TextUtils.isEmpty(attribute?.content)){
                    body.append("打卡")
                }else{
                    body.append(attribute?.content)
                }
                bodyList.add(body.toString())
                if(attribute != null && attribute.medias != null){
                    for (media in attribute.medias!!){
                        media.url?.let { 
                            imageList.add(it)
                        }
                    }
                }
            }
        }
        if(bodyList.isNotEmpty()){
            composeVideoResult.postValue(0)
            Sdks.videoComposerSdk.startCompose(context, bodyList, imageList, object : Mp4ComposeProgressListener {
                override fun onProgress(progress: Float) {
                    // Progress is scaled to 0–100 and truncated, so values below 0.01 post
                    // nothing, and 0 keeps meaning "started".
                    val p = (progress * 100).toInt()
                    if(p > 0){
                        composeVideoResult.postValue(p)
                    }
                }

                override fun onCompleted(destPath: String, duration: Long) {
                    composeVideoPath = destPath
                    composeVideoDuration = duration
                    composeVideoResult.postValue(-1)
                    // The free count is raised on the disk IO executor for every finished video,
                    // VIP users included.
                    ExecutorProvider.diskIO().execute {
                        val settingValue = Repository.get().loadSetting("generate_video_free_count")
                        val count = settingValue.toIntOrNull() ?: 0
                        Repository.get().updateSettingSync("generate_video_free_count", "${count + 1}")
                    }
                }

                override fun onFailed(errorMsg: String?) {
                    composeVideoErrorMsg = errorMsg ?: "生成视频失败"
                    composeVideoResult.postValue(-2)
                }

            })
        }else{
            ToastUtils.show(context, "还没有打卡记录哦")
        }
    }

    // PlanDetailActivity calls getDoingLike()/setDoingLike(), the records screens use the property
    @get:JvmName("isDoingLike") @set:JvmName("doingLike")
    var doingLike:Boolean = false
    /**
     * The property's JVM accessors are renamed (isDoingLike and doingLike), so these explicit
     * getDoingLike/setDoingLike functions don't clash with them.
     */
    fun getDoingLike() = doingLike
    fun setDoingLike(doingLike: Boolean) { this.doingLike = doingLike }

    fun postLog(jsonObject: JSONObject) {
        // The log disposable goes straight into the composite, not through addDispose.
        getComposDisposable().add(Repository.get().postLog(jsonObject))
    }

}
