/*
 * Repository is a single shared object that joins a remote service with local databases for its
 * callers. Remote methods send the current account's uid, deviceId and token with each request.
 * They then turn each BaseResult into domain objects, either throwing IllegalStateException on
 * failure or emitting an empty or default value, and several of them report errorCode 101 as a
 * "kick login" error. Local reads and writes go to one of three stores: a per-account user
 * database picked from the signed-in uid on every access, an app-wide home database for settings,
 * and the widget database. Some remote loaders also write locally while mapping, such as caching
 * the first page of records or deleting records the server reports as deleted. Widget resets clear
 * and refill their tables on the io scheduler.
 */
package com.raldato.plan.data

import android.annotation.SuppressLint
import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.raldato.plan.Sdks
import com.raldato.plan.aliyun.AliyunTokenInfo
import com.raldato.plan.data.bean.ApiCategories
import com.raldato.plan.data.bean.ApiMyPlan
import com.raldato.plan.data.bean.ApiPlanCategory
import com.raldato.plan.data.bean.ApiPlanClosed
import com.raldato.plan.data.bean.ApiPzData
import com.raldato.plan.data.bean.ApiRecordData
import com.raldato.plan.data.bean.ApiUserInfo
import com.raldato.plan.data.bean.AppInitResult
import com.raldato.plan.data.bean.ColorScheme
import com.raldato.plan.data.bean.LogInfo
import com.raldato.plan.data.bean.PlanAchieve
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.PlanAsset
import com.raldato.plan.data.bean.PlanExt
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanInviteInfo
import com.raldato.plan.data.bean.PlanStatistics
import com.raldato.plan.data.bean.PointsRecord
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordAttributes
import com.raldato.plan.data.bean.RecordDraft
import com.raldato.plan.data.bean.RecordWidgetDataV2
import com.raldato.plan.data.bean.RemindTime
import com.raldato.plan.data.bean.RewardInfo
import com.raldato.plan.data.bean.Settings
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.data.bean.appwidget.AppWidgetAssets
import com.raldato.plan.data.bean.appwidget.AppWidgetColors
import com.raldato.plan.data.bean.appwidget.AppWidgetPlanInfo
import com.raldato.plan.data.bean.appwidget.AppWidgetPlanStatistics
import com.raldato.plan.data.bean.appwidget.AppWidgetUserInfo
import com.raldato.plan.data.bean.team.GroupInfo
import com.raldato.plan.data.bean.team.GroupOrgInfo
import com.raldato.plan.data.bean.team.MemberAttributes
import com.raldato.plan.data.bean.team.MemberUserInfo
import com.raldato.plan.service.log.LogSdk
import com.raldato.plan.utils.PlanUtils
import com.raldato.plan.vm.LoadForOtherPlanSource
import com.raldato.plan.vm.LoadLastUpdateTimeFunction
import com.raldato.plan.vm.LoadPlanPartnerUsersFetcher
import com.raldato.plan.vm.UidProvider
import com.raldato.plan.vm.VipRecordsSettingFunction
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.service.account.AccountSdk
import com.effective.android.service.net.BaseResult
import com.effective.android.service.net.Type
import com.effective.android.service.pay.Product
import com.effective.android.service.pay.ServicePay
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.TimeZone

@SuppressLint("MissingPermission")
class Repository {

    companion object {
        const val LOCAL_UID = "local_uid"

        private var instance: Repository? = null
        private val INSTANCE
            get() = run {
                if (instance == null) {
                    instance = Repository()
                }
                instance!!
            }

        @Synchronized
        fun get() = INSTANCE
    }

    /**
     * The checks run in a fixed order: the overseas build wins over the test environment, which
     * wins over the time-zone rule. The main host is used only when none of them apply.
     * plan.server (a stand-in server's base URL) wins over all of them.
     */
    fun getApiHost(): String {
        System.getProperty("plan.server")?.let { return it }
        if (BuildConfigHelper.isOverSea) {
            return "https://api-global.example/"
        }
        if (BuildConfigHelper.testEnv) {
            return "https://api-alt.example/"
        }

        if (isSpecialZone()){
            return "https://api-alt.example/"
        }

        return "https://api-main.example/"
    }


    /**
     * Time zones GMT-03:00 to GMT-08:00 are served by the alternate host.
     */
    private fun isSpecialZone(): Boolean {
        try {
            // getDisplayName(false, SHORT) gives the standard-time short name, so daylight saving
            // does not change the result. Only these six exact strings count; any other name,
            // including a positive offset or a lettered abbreviation, returns false.
            when (TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)) {
                "GMT-03:00",
                "GMT-04:00",
                "GMT-05:00",
                "GMT-06:00",
                "GMT-07:00",
                "GMT-08:00" -> {
                    return true
                }
            }
        } catch (e: Exception) {
            // A failure while reading the zone name is printed and treated as not matching, so
            // getApiHost falls through to its remaining branches.
            e.printStackTrace()
        }
        return false
    }


    /**
     * Unlike getApiHost, this ignores the plan.server property, the test flag and the time zone:
     * only the overseas flag moves it away from the main host.
     */
    fun getUrlHost(): String {
        if (BuildConfigHelper.isOverSea) {
            return "https://api-global.example/"
        }
        return "https://api-main.example/"
    }

    /**
     * The function getUrlHost() already takes the JVM name this property's getter would get, so
     * the getter is renamed urlHost() to avoid a signature clash; both return the same value.
     */
    @get:JvmName("urlHost")
    val urlHost: String
        get() = getUrlHost()

    /** The signed-in uid, read at each call. */
    val uid: String
        get() = UidProvider()

    /**
     * Built on first use with whatever getApiHost() returns at that moment. Later changes to the
     * system property or the default time zone do not move an already built service.
     */
    private val api by lazy {
        Sdks.net.service(getApiHost(), Type.GSON, Apis::class.java)
    }

    /**
     * account, log and pay are getters, not cached fields: each read calls its provider again, so
     * every request carries the credentials current at call time.
     */
    private val account: AccountSdk
        get() = AccountProvider()

    private val log: LogSdk
        get() = LogProvider()

    private val pay: ServicePay
        get() = PayProvider()


    /**
     * One open user database per uid seen since start-up, guarded by synchronizing on the map
     * itself. Nothing in this class removes entries, so switching back to an earlier uid reuses
     * its database.
     */
    private val userDatabaseMap = LinkedHashMap<String, Databases.UserDataBase.User>()

    private val userDB: Databases.UserDataBase.User
        get() = synchronized(userDatabaseMap) { run {
            // Chosen by account.uid. An empty uid sends every user-level read and write to
            // localUserDB instead of opening a file.
            val uid = account.uid
            if (uid.isEmpty()) {
                return@run localUserDB
            }
            // On a cache miss the file "user_data_<uid>" is opened and cached inside the same
            // lock, so two threads asking for a new uid at once open it only once.
            userDatabaseMap[uid] ?: run {
                val userDataBase = Databases.UserDataBase(ContextProvider.getGlobalContext())
                userDataBase.open("user_data_$uid")
                (userDataBase.database as Databases.UserDataBase.User)
                    .apply {
                        LogUtils.d("database", "app user_data_$uid")
                        userDatabaseMap[uid] = this
                    }
            }
        } }

    /**
     * App-wide, not per account: values written through insertSetting, updateSetting and
     * updateSettingSync stay after an account switch, unlike the updateUserSetting family, which
     * writes to userDB.
     */
    private val homeDB: Databases.HomeDataBase.Home by lazy(HomeDbProvider)

    /**
     * The same "app_widget" file that the home-screen widgets open.
     */
    private val appWidgetBD: Databases.AppWidgetDataBase.AppWidgetRoom by lazy(AppWidgetDbProvider)


    /**
     * Used whenever no uid is signed in. Its file name is LOCAL_UID, so it never collides with a
     * real uid's "user_data_<uid>" file.
     */
    private val localUserDB: Databases.UserDataBase.User by lazy(LocalUserDbProvider)

    fun appInit(): Flowable<BaseResult<AppInitResult>> {
        return api.appInit()
    }

    /**
     * Like every userDB call, this writes to the database of whichever uid is signed in at this
     * moment, or to the local database when none is.
     */
    fun insertPlan(plans: List<PlanInfo>) {
        userDB.planInfoDao().insert(plans)
    }

    fun insertPlanList(plans: List<PlanInfo>) = insertPlan(plans)

    fun insertPlan(planInfo: PlanInfo) {
        userDB.planInfoDao().insert(planInfo)
    }

    fun loadPlanSync(planId: String): PlanInfo? {
        return userDB.planInfoDao().loadPlanSync(planId)
    }

    /**
     * The uid filter is applied inside the current account's database; it does not open another
     * account's file.
     */
    fun loadPlansSync(uid: String, type: Int): List<PlanInfo> {
        return userDB.planInfoDao().loadPlansSync(uid, type)
    }

    fun loadPlan(planId: String): Flowable<PlanInfo> {
        return userDB.planInfoDao().loadPlan(planId)
    }

    fun loadPlanStatistics(planId: String): PlanStatistics? {
        return userDB.planStatisticsDao().loadStatistics(planId)
    }

    fun loadAllPlans(): Flowable<List<PlanAndExt>> {
        return userDB.planInfoDao()
            .loadAllPlans()
    }

    fun loadPersonPlans(uid: String): Flowable<List<PlanAndExt>> {
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. The remapping makes Monday 0 through
        // Saturday 5, and Sunday 6. For Wednesday (4), today becomes 2 and dayNum is 1 shl 2 = 4;
        // for Sunday, dayNum is 64.
        var today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        today = if (today == 1) {
            6 //周日
        } else {
            today - 2
        }
        // bit mask of today, Monday is bit 0
        val dayNum = 1 shl today
        return userDB.planInfoDao().loadPersonPlans(dayNum)
    }

    /**
     * 我监督的
     */
    fun loadSupervisePlans(): Flowable<List<PlanAndExt>> {
        // Same weekday-to-bit mapping as loadPersonPlans: Monday gives 1, Saturday 32, Sunday 64.
        var today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        today = if (today == 1) {
            6 //周日
        } else {
            today - 2
        }
        val dayNum = 1 shl today
        return userDB.planInfoDao().loadSupervisePlans(dayNum)
    }

    fun loadAllSupervisePlans(): List<PlanInfo> {
        return userDB.planInfoDao().loadAllSupervisePlans()
    }

    fun loadForOtherPlans(): List<PlanInfo> = LoadForOtherPlanSource()

    fun loadClosedPlans(): Flowable<List<PlanInfo>> {
        return userDB.planInfoDao().loadClosedPlans()
    }

    fun loadSharePlans(): Flowable<List<PlanAndExt>> {
        return userDB.planInfoDao().loadSharePlans()
    }

    /**我群组的*/
    fun loadGroupPlans(): Flowable<List<PlanAndExt>> {
        return userDB.planInfoDao().loadGroupPlans()
    }


    /**
     * Defaults are evaluated on each call from the account getter, so a caller may pass another
     * uid, deviceId or token for one request. Success parses the first entry of the "userinfo"
     * array. On failure the checks run in order: targetUid "0" gets a fixed default user even when
     * errorCode is 101; then 101 raises the kick-login error; any other code raises an error
     * carrying that code.
     */
    fun getUser(
        targetUid: String,
        uid: String = account.uid,
        deviceId: String = account.deviceId,
        token: String = account.token
    ): Flowable<UserInfo> {
        return api.getUser(targetUid, uid, deviceId, token).map {
            if (it.isSuccess) {
                GsonUtils.getObj(it.data?.get("userinfo"), ApiUserInfo.LIST_TOKEN)?.get(0)
                    ?.parse()
            } else {
                when {
                    targetUid == "0" -> {
                        UserInfo().apply {
                            userId = "0"
                            nickname = "planyoo"
                            avatar = "http://ok.166.net/reunionpub/999_20210915_17be7142cb8875456.png"
                        }
                    }
                    it.errorCode == 101 -> {
                        throw IllegalStateException("kick login(errorCode=101)")
                    }
                    else -> {
                        throw IllegalStateException("user is null ${it.errorCode}")
                    }
                }
            }
        }
    }

    /**
     * Differs from getUser in its endpoint, the constant 3 it sends, and the lack of a 101 branch.
     * A failed lookup of "0" still yields the fixed default user, and every other failure throws
     * with the error code.
     */
    fun getUserInGroup(targetUid: String): Flowable<UserInfo> {
        return api.getUserInGroup(
            targetUid,
            account.uid,
            account.deviceId,
            account.token,
            3
        ).map {
            if (it.isSuccess) {
                GsonUtils.getObj(it.data?.get("userinfo"), ApiUserInfo.LIST_TOKEN)?.get(0)
                    ?.parse()
            } else {
                when {
                    targetUid == "0" -> {
                        UserInfo().apply {
                            userId = "0"
                            nickname = "planyoo"
                            avatar = "http://ok.166.net/reunionpub/999_20210915_17be7142cb8875456.png"
                        }
                    }
                    else -> {
                        throw IllegalStateException("user is null ${it.errorCode}")
                    }
                }
            }
        }
    }

    fun getUserList(uidList: List<String>): Flowable<List<UserInfo>> {
        // Ids are joined with commas and the trailing comma is dropped: ["a","b"] becomes "a,b,"
        // and then "a,b". An empty list sends an empty string. The whole batch goes through the
        // single-user getUser endpoint.
        var userIds = ""
        uidList.forEach {
            userIds += "$it,"
        }
        return api.getUser(userIds.removeSuffix(","), account.uid, account.deviceId, account.token).map {
            // Any failure, including errorCode 101, fails the stream with the code in its message.
            // Unlike getUser, there is no default user here, even for "0".
            if (!it.isSuccess) {
                throw IllegalStateException("user is null ${it.errorCode}")
            }
            GsonUtils.getObj(it.data?.get("userinfo"), ApiUserInfo.LIST_TOKEN)?.let { list ->
                list.mapTo(ArrayList(list.size)) { info ->
                    info.parse()
                }
            }
        }
    }

    /**
     * Same comma join and error rule as getUserList, sent to the group endpoint with the same
     * constant 3 as getUserInGroup.
     */
    fun getUserListInGroup(uidList: List<String>): Flowable<List<UserInfo>> {
        var userIds = ""
        uidList.forEach {
            userIds += "$it,"
        }
        return api.getUserInGroup(userIds.removeSuffix(","), account.uid, account.deviceId, account.token, 3).map {
            if (!it.isSuccess) {
                throw IllegalStateException("user is null ${it.errorCode}")
            }
            GsonUtils.getObj(it.data?.get("userinfo"), ApiUserInfo.LIST_TOKEN)?.let { list ->
                list.mapTo(ArrayList(list.size)) { info ->
                    info.parse()
                }
            }
        }
    }

    fun loadUser(uid: String): UserInfo? = userDB.userInfoDao().loadUser(uid)

    fun loadUserList(uidList: List<String>): List<UserInfo> = userDB.userInfoDao().loadUserList(uidList)

    /** Every one of uidList from the local table, or an error when any is missing. */
    fun loadUsers(uidList: List<String>): List<UserInfo> = LoadPlanPartnerUsersFetcher(uidList)()

    fun insertUser(user: UserInfo) = userDB.userInfoDao().insertUser(user)

    fun insertUser(userLit: List<UserInfo>) = userDB.userInfoDao().insertUser(userLit)

    @WorkerThread
    fun closePlan(planId: String) {
        // Loads the existing extension row so its other fields are kept, or starts a fresh
        // PlanExt, then ties it to planId and marks it closed.
        val ext = userDB.planExtDao().loadExt(planId) ?: PlanExt()
        ext.extPlanId = planId
        ext.isClosed = true
        // If insert returns a negative result, the method falls back to planClosed, which sets the
        // closed flag for planId directly.
        if (userDB.planExtDao().insert(ext) < 0) {
            userDB.planExtDao().planClosed(planId, true)
        }
    }

    /**
     * The delete flag goes to the server as "1" or "0". errorCode 101 fails the stream with the
     * kick-login error, and any other failure arrives as false rather than as an error. Nothing is
     * written locally here; the local closePlan(planId) overload is separate.
     */
    fun closePlan(planId: String, delete: Boolean): Flowable<Boolean> =
        api.closePlan(
            planId, if (delete) {
                "1"
            } else "0",
            account.uid,
            account.deviceId,
            account.token
        ).map {
            if (it.errorCode == 101) {
                throw IllegalStateException("kick login(errorCode=101)")
            }
            it.isSuccess
        }

    /**
     * Same result rule as the remote closePlan: 101 throws, and any other failure emits false.
     */
    fun deletePlanById(planId: String): Flowable<Boolean> {
        return api.deletePlan(planId, account.uid, account.deviceId, account.token).map {
            if (it.errorCode == 101) {
                throw IllegalStateException("kick login(errorCode=101)")
            }
            it.isSuccess
        }
    }

    fun loadRecords(planId: String, date: String? = null): Flowable<List<Record>> {
        // The date string is parsed with the pattern yyyy-MM-dd and passed to the DAO as epoch
        // millis. A null or unparsable string falls through to all of the plan's records instead
        // of failing.
        date?.let {
            DateUtils.parseDate(it, "yyyy-MM-dd")?.let { date ->
                return userDB.recordDao().loadRecordsByDate(planId, date.time)
            }
        }
        return userDB.recordDao().loadRecords(planId)
    }

    fun loadMyPlanRecordsFromStartDate(
        planId: String,
        date: Long
    ): Flowable<List<Record>> {
        // Filters by the uid from Sdks.account, while the database itself is still chosen through
        // the account getter.
        val uid = Sdks.account.uid
        return userDB.recordDao().loadRecordsFromStartDate(uid, planId, date)
    }

    fun loadMyPlanRecordBlock(planId: String): List<Record> {
        val uid = Sdks.account.uid
        return userDB.recordDao().loadPlanRecordsByUidBlock(uid, planId)
    }

    fun loadGroupUserRecord(
        groupId: String,
        page: Int,
        targetUid: String? = null,
        from: String? = null
    ): Flowable<List<Record>> {
        // targetUid and from may be null and are passed through as they are. Any failure fails the
        // stream. On success, each ApiRecordData is turned into a Record, keeping the server's
        // order.
        return api.getUserClockInfoGroup(
            account.uid,
            account.deviceId,
            account.token,
            groupId,
            targetUid,
            page,
            from
        ).map {
            if (!it.isSuccess) {
                throw IllegalStateException(" loadGroupUserRecord error")
            } else {
                GsonUtils.getObj(it.data, object : TypeToken<List<ApiRecordData>>() {})?.let { list ->
                    list.mapTo(ArrayList(list.size)) { data ->
                        data.parseToRecord()
                    }
                }
            }
        }
    }


    /**
     * Mirrors loadRecords but filters by the Sdks.account uid; an unparsable date again falls back
     * to all of that user's records for the plan.
     */
    fun loadMyPlanRecords(planId: String, date: String? = null): Flowable<List<Record>> {
        val uid = Sdks.account.uid
        date?.let {
            DateUtils.parseDate(it, "yyyy-MM-dd")?.let { date ->
                return userDB.recordDao().loadRecordsByUidDate(uid, planId, date.time)
            }
        }
        return userDB.recordDao().loadPlanRecordsByUid(uid, planId)
    }

    fun deleteLike(cid: String, zid: String): Flowable<Boolean> {
        // Like the other wrappers below that keep only isSuccess, a server-side failure becomes
        // false, while a transport error still reaches onError.
        return api.deleteLike(
            account.uid,
            account.deviceId,
            account.token,
            cid,
            zid
        )
            .map {
                it.isSuccess
            }
    }

    fun comment(
        cuid: String,
        cid: String,
        comment: String,
        planId: String,
        toUid: String? = null
    ): Flowable<Long> {
        // toUid is optional and is sent after the comment text. On success the data is cast to
        // Long, so a payload of any other type throws ClassCastException inside map; failure
        // throws "comment error".
        return api.comment(
            account.uid,
            account.deviceId,
            account.token,
            cuid,
            cid,
            comment,
            toUid,
            planId
        ).map {
            if (it.isSuccess) {
                it.data as Long
            } else {
                throw IllegalStateException("comment error")
            }
        }
    }

    fun insertRecord(record: Record) {
        userDB.recordDao().insert(record)
    }

    fun insertRecords(list: List<Record>) {
        userDB.recordDao().insert(list)
    }

    fun deleteRecord(record: Record) {
        userDB.recordDao().delete(record)
    }

    /**
     * Removes rows by record id; getPlanRecordsV2 uses this for deletions the server reports on
     * page 1.
     */
    fun deleteRecordsByIds(list: List<String>) {
        userDB.recordDao().deleteByIds(list)
    }

    fun deleteRecords(records: List<Record>) {
        userDB.recordDao().delete(records)
    }

    fun deleteUploadRecords(planId: String) {
        userDB.recordDao().deleteUploadRecords(planId)
    }

    fun deleteRecordsByPlanId(planId: String) {
        userDB.recordDao().deleteByPlanId(planId)
    }

    /**
     * Looks up a record by the uid, plan and clock time passed in, not by record id.
     */
    fun loadRecord(uid: String, planId: String, clockTime: Long) =
        userDB.recordDao().loadRecord(uid, planId, clockTime)

    fun deleteComment(cid: String, pid: Long): Flowable<Boolean> {
        return api.deleteComment(
            account.uid,
            account.deviceId,
            account.token,
            cid,
            pid
        ).map {
            it.isSuccess
        }
    }

    fun deletePlanRecord(planId: String, clockinId: String): Flowable<Boolean> {
        return api.deleteRecord(planId, clockinId, account.uid, account.deviceId, account.token)
            .map {
                it.isSuccess
            }
    }

    fun report(type: Int, key: String, postdetail: String): Flowable<Boolean> {
        return api.report(account.uid, account.deviceId, account.token, type, key, postdetail)
            .map { it.isSuccess }
    }

    /**
     * Returns the raw BaseResult, so the caller checks isSuccess and errorCode itself.
     */
    fun getUploadToken(): Flowable<BaseResult<AliyunTokenInfo>> {
        return api.getUploadToken(account.uid, account.deviceId, account.token)
    }

    fun createOrUpdateTeam(
        title: String,
        icon: String?,
        gid: String?
    ): Flowable<Boolean> {
        // gid is passed through unchanged, null included, ahead of title in the argument order;
        // the last argument is always an empty string.
        return api.createOrUpdateTeam(
            account.uid,
            account.deviceId,
            account.token,
            gid,
            title,
            icon,
            ""
        ).map {
            it.isSuccess
        }
    }

    fun loadMyGroup(): Flowable<List<GroupOrgInfo>> {
        return api.getMyGroup(
            account.uid,
            account.deviceId,
            account.token
        ).map {
            if (!it.isSuccess) {
                throw IllegalStateException("loadMyGroup error")
            }
            val list = ArrayList<GroupOrgInfo>()
            // Each array element must carry a "groupplans" array and a "groupmembercount" number.
            // If either is missing, the asJsonArray or asInt call throws, which fails the whole
            // stream rather than skipping that group.
            it.data!!.asJsonArray.forEach { element ->
                val groupInfo = GroupOrgInfo()
                val gPlans = element.asJsonObject.get("groupplans")

                groupInfo.groupplans = ArrayList()
                // Plans that GsonUtils cannot parse into a PlanInfo are left out, and the rest of
                // the group is kept.
                gPlans.asJsonArray.forEach { plan ->
                    val planInfo =
                        GsonUtils.getObj(plan.asJsonObject.toString(), PlanInfo::class.java)
                    planInfo?.let { obj ->
                        groupInfo.groupplans?.add(obj)
                    }
                }


                groupInfo.groupinfo = GsonUtils.getObj(
                    element.asJsonObject.get("groupinfo").toString(),
                    GroupInfo::class.java
                )
                groupInfo.groupmembercount = element.asJsonObject.get("groupmembercount").asInt

                val userPlans =
                    element.asJsonObject.get("userinfo").toString()
                groupInfo.userinfo = GsonUtils.getObj(
                    userPlans,
                    MemberUserInfo::class.java
                )

                list.add(groupInfo)
            }
            list
        }
    }

    fun getGroupUser(
        groupId: String,
        page: Int,
        planId: String? = null
    ): Flowable<Pair<MemberUserInfo?, List<MemberUserInfo>?>> {
        // Asks for pages of 10. errorCode 201 is treated as an empty answer, Pair(null, null),
        // while any other failure throws. On success, the first value is "myinfo" (null when
        // absent) and the second is the "userlist" array.
        return api.getGroupUser(
            account.uid,
            account.deviceId,
            account.token,
            groupId,
            planId,
            page,
            10
        )
            .map {
            if (it.isSuccess) {
                val userList = GsonUtils.getObj(
                    it.data?.getAsJsonArray("userlist"),
                    MemberUserInfo.LIST_TOKEN
                )
                Pair(
                    it.data?.getAsJsonObject("myinfo")?.let { myInfo ->
                        GsonUtils.getObj(myInfo, MemberUserInfo::class.java)
                    },
                    userList
                )
            } else {
                if (it.errorCode == 201) {
                    Pair(null, null)
                } else {
                    throw IllegalStateException("getGroupUser error")
                }
            }
        }

    }


    fun removeGroupUser(groupId: String, removeUid: String? = null): Flowable<Boolean> {
        // removeUid may be null and is sent as such.
        return api.removeGroupmember(
            account.uid,
            account.deviceId,
            account.token,
            groupId,
            removeUid
        ).map { it.isSuccess }
    }

    fun insertGroupList(groupInfoList: List<GroupInfo>) {
        userDB.groupInfoDao().insert(groupInfoList)
    }

    fun loadAllGroup(): Flowable<List<GroupInfo>> {
        return userDB.groupInfoDao().loadAllGroup()
    }

    fun deleteGroup(groupInfo: GroupInfo) {
        userDB.groupInfoDao().delete(groupInfo)
    }


    fun loadGroupById(groupId: String): Flowable<GroupInfo> {
        return userDB.groupInfoDao().loadGroupById(groupId)
    }

    fun getGroupDetail(groupId: String): Flowable<GroupInfo?> {
        return api.getSingleGroupDetail(
            account.uid,
            account.deviceId,
            account.token,
            groupId
        ).map {
            // Any failure yields a GroupInfo without gid rather than an exception (Rx carries no null).
            if (it.isSuccess) {
                GsonUtils.getObj(it.data?.get("groupdetail"), GroupInfo::class.java) ?: GroupInfo()
            } else {
                GroupInfo()
            }
        }
    }

    fun updateGroupMemberInfo(gid: String, memberInfo: MemberAttributes): Flowable<JsonObject> {
        // The member attributes are sent as a JSON string, or as an empty string when GsonUtils
        // returns null. The raw JsonObject reply is returned without any check.
        return api.updateGroupMemberInfo(
            account.uid,
            account.deviceId,
            account.token,
            gid,
            GsonUtils.getJsonString(memberInfo) ?: ""
        )
    }

    /**
     * Deletes on the server only; the local row is removed separately by the
     * deleteGroup(GroupInfo) overload, which this method does not call.
     */
    fun deleteGroup(groupId: String): Flowable<Boolean> {
        return api.deleteGroup(account.uid, account.deviceId, account.token, groupId).map {
            it.isSuccess
        }
    }

    /**
     * setOrCancel true sends "1" and false sends "0"; the raw result is returned for the caller to
     * inspect.
     */
    fun setAdministrator(groupId: String, targetUid: String, setOrCancel: Boolean): Flowable<BaseResult<Any>> {
        return api.administratorGroup(account.uid, account.deviceId, account.token, groupId, targetUid, if (setOrCancel) "1" else "0")
    }


    fun joinPlan(planId: String, findSuperviseFlag: Boolean = false): Flowable<BaseResult<Any>> {
        // The second argument is always "1", and findSuperviseFlag is sent as 1 or 0.
        return api.joinPlan(planId, "1",account.uid, account.deviceId, account.token, if (findSuperviseFlag) 1 else 0)
    }

    fun joinGroup(groupId: String): Flowable<BaseResult<Any>> {
        return api.operateGroupInvite(account.uid, account.deviceId, account.token, groupId, "1")
    }

    fun updateRemindName(planId: String, planName: String) {
        userDB.remindTimeDao().updateRemindName(planId, planName)
    }

    fun updateOpenStatus(keyId: String, eventId: Long, open: Boolean) {
        userDB.remindTimeDao().updateOpenStatus(keyId, eventId, open)
    }

    fun deleteRemindTime(remindTime: RemindTime) {
        userDB.remindTimeDao().delete(remindTime)
    }

    fun insertRemindTime(remindTime: RemindTime) {
        userDB.remindTimeDao().insert(remindTime)
    }

    fun loadRemindTimeByPlan(planId: String) = userDB.remindTimeDao().queryByPlan(planId)

    fun loadRemindTimeByPlanSync(planId: String) = userDB.remindTimeDao().queryByPlanSync(planId)

    fun loadRemindTime() = userDB.remindTimeDao().loadAll()

    fun addUpdateReward(
        planId: String,
        rewardInfo: RewardInfo,
        rid: String? = null
    ): Flowable<BaseResult<JsonObject>> {
        // rid may be null and is passed as given. The reward's content, visibility flag and target
        // points are sent as separate fields taken from rewardInfo.
        return api.addUpdateReward(
            account.uid,
            account.deviceId,
            account.token,
            planId,
            rid,
            rewardInfo.rewardContent,
            rewardInfo.visibleToExecutor,
            rewardInfo.targetPoints
        )
    }

    fun updatePlanNewTip(planId: String, showRed: Boolean) {
        // The DAO takes the flag first and planId second, the reverse of this method;
        // updateSyncTime, updatePlanUpload and updatePlanType follow the same order.
        userDB.planInfoDao().updateNewTip(showRed, planId)
    }

    fun achiveGoal(rid: String): Flowable<BaseResult<JsonObject>> {
        return api.updateRewardState(account.uid, account.deviceId, account.token, rid)
    }

    fun updateSyncTime(planId: String, syncTime: Long) {
        userDB.planInfoDao().updateSyncTime(syncTime, planId)
    }

    fun updatePlanUpload(planId: String, isUpload: Boolean) {
        userDB.planInfoDao().updatePlanUpload(isUpload, planId)
    }

    fun exportRecordData(
        groupId: String,
        startDate: String,
        endDate: String
    ): Flowable<BaseResult<JsonObject>> {
        return api.exportRecordData(account.uid, account.deviceId, account.token, groupId, startDate, endDate)
    }

    fun publishPlanToBbs(planId: String): Flowable<BaseResult<Any>> {
        return api.publishtobbs(account.uid, account.deviceId, account.token, planId)
    }

    fun loadPlanAndExt(planId: String): Flowable<PlanAndExt> {
        return userDB.planInfoDao().loadPlanAndExt(planId)
    }

    fun savePlanCategory(categoryList: List<ApiPlanCategory>): Flowable<Boolean> {
        // The list is wrapped in ApiCategories before it is serialized, so the server receives an
        // object holding the list rather than a bare array.
        return api.savePlanCategory(
            account.uid,
            account.deviceId,
            account.token,
            GsonUtils.getJsonString(ApiCategories(categoryList))
        ).map { it.isSuccess }
    }

    fun getPlanCategory(): Flowable<List<ApiPlanCategory>> {
        return api.loadPlanCategory(account.uid, account.deviceId, account.token).map {
            // Every failure path here, whether an unsuccessful result, a missing "categories"
            // array or a parse exception, yields an empty list, so only transport errors reach
            // onError.
            return@map if (it.isSuccess) {
                try {
                    GsonUtils.getObj(
                        it.data?.asJsonObject?.getAsJsonArray("categories"),
                        object : TypeToken<List<ApiPlanCategory>>() {}
                    )
                        ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }
            } else {
                emptyList()
            }
        }
    }

    fun getPlanClockUserListByDate(planId: String, date: String): Flowable<Set<String>> {
        return api.loadPlanClockUserListByDate(
            planId,
            date,
            account.uid,
            account.deviceId,
            account.token
        ).map {
            // The LinkedHashSet drops duplicate user ids and keeps first-seen order. Empty ids are
            // skipped, and a failed call or non-array data yields an empty set instead of an
            // error.
            val set = LinkedHashSet<String>()
            if (it.isSuccess && it.data?.isJsonArray == true) {
                it.data!!.asJsonArray.forEach { element ->
                    val uid = element.asJsonObject.get("user_id").asString
                    if (!TextUtils.isEmpty(uid)) {
                        set.add(uid)
                    }
                }
            }
            set
        }
    }

    fun getMyPlans(offset: String): Flowable<ApiMyPlan> {
        return api.getMyPlans(offset, account.uid, account.deviceId, account.token).map {
            if (it.isSuccess) {
                // A successful reply with no data becomes an empty ApiMyPlan, so null is never
                // emitted. Code 101 and all other codes fail the stream with different messages.
                if (it.data != null) {
                    return@map it.data
                } else {
                    return@map ApiMyPlan()
                }
            } else {
                if (it.errorCode == 101) {
                    throw IllegalStateException("kick login(errorCode=101)")
                } else {
                    throw IllegalStateException("loadMyPlans error ${it.errorCode}")
                }
            }
        }
    }

    fun getRedPoint(): Flowable<Set<String>> {
        return api.getredpoint(account.uid, account.deviceId, account.token).map {
            val set = LinkedHashSet<String>()
            // Each entry of the "list" array is read as a string. A failure or a missing list
            // gives an empty set rather than an error.
            if (it.isSuccess) {
                it.data?.getAsJsonArray("list")?.forEach { item ->
                    set.add(item.asString)
                }
            }
            set
        }
    }

    fun getMyAc(): Flowable<BaseResult<String>> {
        return api.getMyAc(account.uid, account.deviceId, account.token)
    }

    fun getAllAgent(): Flowable<BaseResult<JsonElement>> {
        return api.getAllAgent(account.uid, account.deviceId, account.token)
    }

    fun setAgentBot(agent: String, bot: String): Flowable<BaseResult<JsonObject>> {
        return api.setAgentBot(agent, bot, account.uid, account.deviceId, account.token)
    }

    fun getAcList(page: Int): Flowable<BaseResult<List<PointsRecord>>> {
        return api.getAcList(account.uid, account.deviceId, account.token, page)
    }

    fun resetAcPoint(groupId: String): Flowable<Boolean> {
        return api.resetAcPoint(account.uid, account.deviceId, account.token, groupId).map { it.isSuccess }
    }

    fun getSupervisorPurchaseConfig(): Flowable<Pair<Boolean, List<Product>>> {
        // A null product list from pay is replaced by an empty one; the Boolean is passed through
        // unchanged.
        return pay.getSupervisorPurchaseConfig(account.uid, account.deviceId, account.token)
            .map { it.first to (it.second ?: emptyList<Product>()) }
    }

    fun getPurchaseConfig(): Flowable<Pair<Boolean, List<Product>>> {
        return pay.getPurchaseConfig(account.uid, account.deviceId, account.token)
            .map { it.first to (it.second ?: emptyList<Product>()) }
    }

    fun getPzList(cidList: List<String>): Flowable<List<ApiPzData>> {
        // Same comma join as getUserList: ["c1","c2"] is sent as "c1,c2".
        var listString = ""
        cidList.forEach {
            listString += "$it,"
        }
        return api.getpz(account.uid, account.deviceId, account.token, listString.removeSuffix(","))
            .map {
            if (!it.isSuccess) {
                throw IllegalStateException("getPzList ${it.errorCode}")
            } else {
                return@map GsonUtils.getObj(it.data, object : TypeToken<List<ApiPzData>>() {})
            }
        }
    }

    fun getRemind(planId: String): Flowable<BaseResult<JsonElement>> {
        return api.getremind(account.uid, account.deviceId, account.token, planId)
    }

    fun setRemind(planId: String, reminderJson: String): Flowable<BaseResult<JsonObject>> {
        return api.setremind(account.uid, account.deviceId, account.token, planId, reminderJson)
    }

    fun delUser(): Flowable<BaseResult<Any>> {
        return api.delUser(account.uid, account.deviceId, account.token)
    }

    fun commitFeedback(
        phone: String,
        feedback: String
    ): Flowable<BaseResult<Any>> {
        return api.commitFeedback(account.uid, account.deviceId, account.token, phone, feedback)
    }

    /**
     * Unlike getPlanClient and getPlanV2, this request carries no account credentials, only the
     * plan id.
     */
    fun getPlan(planId: String): Flowable<PlanInfo?> {
        return api.getPlan(planId).map {
            // Any failure yields an empty PlanInfo rather than null (Rx carries no null).
            if (it.isSuccess) {
                PlanUtils.parsePlan(it.data?.get("plandetail")?.asString) ?: PlanInfo()
            } else {
                PlanInfo()
            }
        }
    }

    fun getPlanClient(planId: String) : Flowable<PlanInfo> {
        // errorCode 206 and 101 each become a PlanInfo with an empty planId and planstate set to
        // that code, so subscribers tell these cases apart by planstate; any other failure throws.
        // On success, a null parse result hits the !! and fails the stream.
        return api.getSinglePlanClient(account.uid, account.deviceId, account.token, planId).map {
            if (it.isSuccess) {
                PlanUtils.parsePlan(it.data?.get("plandetail")?.asString)!!
            } else if (it.errorCode == 206){
                PlanInfo().apply {
                    this.planId = ""
                    planstate = 206
                }
            } else if(it.errorCode == 101) {
                PlanInfo().apply {
                    this.planId = ""
                    planstate = 101
                }
            } else {
                throw IllegalStateException("plan is null")
            }
        }
    }

    fun getPlanV2(planId: String): Flowable<PlanInfo> {
        // Adds code 209 to the getPlanClient rule. Codes 206, 209 and 101 each give an
        // empty-planId PlanInfo whose planstate equals the code; for example, errorCode 209 emits
        // planId "" with planstate 209 instead of an error.
        return api.getPlanV2(account.uid, account.deviceId, account.token, planId).map {
            if (it.isSuccess) {
                PlanUtils.parsePlan(it.data?.get("plandetail")?.asString)!!
            } else if (it.errorCode == 206) {
                PlanInfo().apply {
                    this.planId = ""
                    planstate = 206
                }
            } else if (it.errorCode == 209) {
                PlanInfo().apply {
                    this.planId = ""
                    planstate = 209
                }
            } else if (it.errorCode == 101) {
                PlanInfo().apply {
                    this.planId = ""
                    planstate = 101
                }
            } else {
                throw IllegalStateException("plan is null")
            }
        }
    }

    fun getPlanAchieve(planId: String, plantype: Int, days: Int): Flowable<BaseResult<PlanAchieve>> {
        return api.getPlanAchieve(account.uid, account.deviceId, account.token, planId, plantype, days)
    }

    fun registerPush(pushId: String): Flowable<BaseResult<Any>> {
        return api.registerPush(pushId, account.uid, account.deviceId, account.token)
    }

    fun getPlanRecords(
        planId: String,
        planType: Int?,
        lastTime: Long,
        loadMore: Boolean = false
    ): Flowable<List<Record>> {
        // loadMore picks the "up" refresh type and otherwise "refresh"; lastTime is sent unchanged
        // with either.
        val refreshType = if (loadMore) {
            "up"
        } else {
            "refresh"
        }
        return api.loadRecords(
            planId,
            planType,
            refreshType,
            lastTime,
            account.uid,
            account.deviceId,
            account.token
        ).map {
            if (!it.isSuccess) {
                throw IllegalStateException("load records error")
            } else {
                GsonUtils.getObj(it.data, object : TypeToken<List<ApiRecordData>>() {})?.let { list ->
                    list.mapTo(ArrayList(list.size)) { data ->
                        data.parseToRecord()
                    }
                }
            }
        }
    }

    fun savePlanRecord(
        planId: String,
        attributes: RecordAttributes,
        date: String,
        rid: String? = null,
        uploadMsg: String? = null,
        createTime: Long? = null
    ): Flowable<Pair<Record?, String?>> {
        // The attributes are serialized to JSON, or sent as an empty string when serialization
        // returns null.
        val json = GsonUtils.getJsonString(attributes) ?: ""
        return api.saveRecord(
            planId,
            json,
            date,
            account.uid,
            account.deviceId,
            account.token,
            rid,
            createTime
        ).map {
            // The reply is a raw JsonObject, not a BaseResult. "clockmessage" is parsed into a
            // Record whatever the code, and is null when absent or unparsable; a "recode" of "0"
            // counts as success.
            val record = GsonUtils.getObj(it.get("clockmessage"), ApiRecordData::class.java)?.parseToRecord()
            // code stays null for "0". So recode "0" with no errmsg and no uploadMsg emits
            // (record, null), while recode "7" with no errmsg and a null uploadMsg emits (record,
            // "7").
            val code = if (it.get("recode").asString != "0") it.get("recode").asString else null
            // server message first, then the caller's message, then the error code
            val message = it.get("errmsg")?.asString ?: uploadMsg ?: code
            Pair(record, message)
        }
    }

    fun getPlanRecordsV2(
        planId: String,
        planType: Int?,
        page: Int,
        date: String?,
        from: String? = null,
        uid: String = account.uid,
        deviceId: String = account.deviceId,
        token: String = account.token
    ): Flowable<List<Record>> {
        return api.loadRecordsV2(
            planId,
            planType,
            page,
            date,
            uid,
            deviceId,
            token,
            from
        ).map {
            // The list is parsed before the recode check but is used only when recode is 0; any
            // other code fails the stream.
            val list = GsonUtils.getObj(it.get("result"), object : TypeToken<List<ApiRecordData>>() {})
            if (it.get("recode").asInt != 0) {
                throw IllegalStateException("load records error")
            } else {
                // Only page 1 has side effects. The raw "result" JSON is saved as a user setting
                // keyed by planId, and the ids listed in "deled" are removed from the local record
                // table. Both writes run inside map, on whichever thread delivers the response.
                if (page == 1) {
                    Companion.get().updateUserSetting(planId, it.get("result")?.toString() ?: "")
                    // remove records the server reports as deleted
                    val deletedRecord = it.get("deled")
                    val ids = kotlin.collections.ArrayList<String>()
                    // "deled" is optional, and each of its elements is read as an object with an
                    // "id". For deled [{"id":"a"},{"id":"b"}] the call becomes
                    // deleteRecordsByIds(["a","b"]); an empty or absent array skips the delete.
                    if (deletedRecord != null && deletedRecord.isJsonArray) {
                        deletedRecord.asJsonArray.forEach { record ->
                            val id = record.asJsonObject.get("id").asString
                            if (id != null) {
                                ids.add(id)
                            }
                        }
                    }
                    if (ids.isNotEmpty()) {
                        Companion.get().deleteRecordsByIds(ids)
                    }
                }
                // A null parse result yields an empty list rather than null.
                return@map if (list == null) {
                    kotlin.collections.ArrayList<Record>(0)
                } else {
                    list.mapTo(ArrayList(list.size)) { data ->
                        data.parseToRecord()
                    }
                }
            }
        }
    }

    fun getPlanRecordsClient(
        planId: String,
        page: Int,
        uid: String = account.uid,
        deviceId: String = account.deviceId,
        token: String = account.token
    ): Flowable<List<Record>> {
        return api.loadRecordsClient(
            planId,
            page,
            uid,
            deviceId,
            token
        ).map {
            if (!it.isSuccess) {
                throw IllegalStateException("load records error")
            } else {
                if (page == 1) {
                    // Same first-page caching as getPlanRecordsV2, but taken from the BaseResult's
                    // data, with no server-reported deletions handled.
                    Companion.get().updateUserSetting(planId, it.data.toString())
                }
                val list = GsonUtils.getObj(it.data, object : TypeToken<List<ApiRecordData>>() {})
                    ?: return@map kotlin.collections.ArrayList<Record>(0)
                return@map list.mapTo(ArrayList(list.size)) { data ->
                    data.parseToRecord()
                }
            }
        }
    }

    fun getTaAllRecords(
        planId: String,
        uid: String
    ): Flowable<List<Record>> {
        // Fetches the given uid's records but sends this account's deviceId and token with them,
        // using the same endpoint as getMyAllRecords.
        return api.loadMyAllRecords(
            planId,
            uid,
            account.deviceId,
            account.token
        ).map {
            if (!it.isSuccess) {
                throw IllegalStateException("load records error")
            } else {
                GsonUtils.getObj(it.data, object : TypeToken<List<ApiRecordData>>() {})?.let { list ->
                    list.mapTo(ArrayList(list.size)) { data ->
                        data.parseToRecord()
                    }
                }
            }
        }
    }

    fun getMyAllRecords(
        planId: String
    ): Flowable<List<Record>> {
        return api.loadMyAllRecords(
            planId,
            account.uid,
            account.deviceId,
            account.token
        ).map {
            if (!it.isSuccess) {
                throw IllegalStateException("load records error")
            } else {
                val list = GsonUtils.getObj(it.data, object : TypeToken<List<ApiRecordData>>() {})
                // On success, "has_my_record_statistics_<planId>" is set to "yes" in the app-wide
                // home settings, not the per-user ones, before the list is mapped, so the flag is
                // written even when the list does not parse.
                updateSettingSync("has_my_record_statistics_$planId", "yes")
                list?.mapTo(ArrayList(list.size)) { data ->
                    data.parseToRecord()
                }
            }
        }
    }

    fun getMyAllRecordsVip(
        planId: String,
        lastTime: String
    ): Flowable<List<Record>> {
        // Same endpoint as getMyAllRecords with lastTime added, and without setting the statistics
        // flag.
        return api.loadMyAllRecords(
            planId,
            account.uid,
            account.deviceId,
            account.token,
            lastTime
        ).map {
            if (!it.isSuccess) {
                throw IllegalStateException("load records error")
            } else {
                GsonUtils.getObj(it.data, object : TypeToken<List<ApiRecordData>>() {})?.let { list ->
                    list.mapTo(ArrayList(list.size)) { data ->
                        data.parseToRecord()
                    }
                }
            }
        }
    }

    fun getMyBbsRecords(): Flowable<List<Record>> {
        return api.loadMyBbsRecord(
            account.uid,
            account.deviceId,
            account.token
        ).map {
            if (!it.isSuccess) {
                throw IllegalStateException("load records error")
            } else {
                GsonUtils.getObj(it.data, object : TypeToken<List<ApiRecordData>>() {})?.let { list ->
                    list.mapTo(ArrayList(list.size)) { data ->
                        data.parseToRecord()
                    }
                }
            }
        }
    }

    fun loadPlanRecordsFromStartDate(
        planId: String,
        date: Long
    ): Flowable<List<Record>> {
        // Unlike loadMyPlanRecordsFromStartDate, no uid filter is applied, so records of every
        // member from date on are returned.
        return userDB.recordDao().loadRecordsFromStartDate(planId, date)
    }

    fun clearLogInfo() {
        userDB.logInfoDao().deleteAll()
    }

    fun writeLogInfo(logInfo: LogInfo) {
        userDB.logInfoDao().insert(logInfo)
    }

    fun queryLogInfo(): List<LogInfo> {
        return userDB.logInfoDao().loadAllLog()
    }

    fun postLog(jsonObject: JSONObject): Disposable {
        // Returns the Disposable from the log service, so the caller can cancel the post.
        return log.post(jsonObject)
    }

    fun updatePlanInvite(planId: String, deal: String) {
        userDB.planInviteInfoDao().updateDeal(planId, deal)
    }

    fun loadUnDealPlanInvite(): Flowable<List<PlanInviteInfo>> {
        return userDB.planInviteInfoDao().loadWithDeal("todo")
    }

    fun insertPlanInvite(planInviteInfo: PlanInviteInfo) {
        userDB.planInviteInfoDao().insert(planInviteInfo)
    }

    fun deletePlanInvite(planId: String) {
        userDB.planInviteInfoDao().deleteByPlanId(planId)
    }

    fun deletePlan(planInfo: PlanInfo) {
        userDB.planInfoDao().delete(planInfo)
    }

    fun deleteGroupPlan(groupId: String) {
        // Loads the plans that carry this gid first, then deletes them as one batch.
        val plans = userDB.planInfoDao().loadGroupPlansByGid(groupId)
        userDB.planInfoDao().delete(plans)
    }

    fun getClosedPlans():Flowable<List<ApiPlanClosed>>{
        return api.loadClosePlans(account.uid, account.deviceId, account.token).map {
            // A failed call or non-array data gives an empty list instead of an error.
            return@map if (it.isSuccess && it.data?.isJsonArray == true){
                GsonUtils.getObj(it.data,ApiPlanClosed.LIST_TOKEN)
            }else emptyList()
        }
    }

    @WorkerThread
    fun insertPlanClosedList(list: List<ApiPlanClosed>?){
        // Each entry that has a planId is closed locally through closePlan(planId); entries
        // without one, and a null list, are skipped. Each entry runs its own synchronous load and
        // insert, which is why this stays off the main thread.
        list?.forEach {
            it.planId?.let {
                closePlan(it)
            }
        }
    }

    /**
     * @param isToday true 计算今天排序号，否则计算全部排序号
     */
    @WorkerThread
    fun queryMaxOperationOrder(isToday: Boolean): PlanExt? {
        var ext: PlanExt? = null
        // isToday picks between the row with the highest today order and the row with the highest
        // whole-list order; null comes back when the DAO finds none.
        if (isToday) {
            ext = userDB.planExtDao().loadExtMaxTodayOrder()
        } else {
            ext = userDB.planExtDao().loadExtMaxWholeOrder()
        }
        return ext
    }

    fun insertPlanExtList(extList: List<PlanExt>) {
        userDB.planExtDao().insert(extList)
    }

    fun insertSetting(id: String, value: String) {
        // insertSetting and updateSettingSync do the same synchronous write to the home database;
        // updateSetting wraps that write in a Flowable that emits true after the insert.
        val settings = Settings()
        settings.id = id
        settings.value = value
        homeDB.settingsDao().insert(settings)
    }


    fun updateSetting(id: String, value: String): Flowable<Boolean> {
        return RxCreator.createFlowable {
            val settings = Settings()
            settings.id = id
            settings.value = value
            homeDB.settingsDao().insert(settings)
            true
        }
    }

    @WorkerThread
    fun updateSettingSync(id: String, value: String) {
        val settings = Settings()
        settings.id = id
        settings.value = value
        homeDB.settingsDao().insert(settings)
    }

    @WorkerThread
    fun updateUserSetting(id: String, value: String) {
        // Per-account version of updateSettingSync: the value goes to the current userDB, so it is
        // not visible after switching to another uid.
        val settings = Settings()
        settings.id = id
        settings.value = value
        userDB.settingsDao().insert(settings)
    }

    fun updateUserSettingRx(id: String, value: String): Flowable<Boolean> {
        // Per-account Flowable version of updateSetting, emitting true after the insert into the
        // current userDB.
        return RxCreator.createFlowable {
            val settings = Settings()
            settings.id = id
            settings.value = value
            userDB.settingsDao().insert(settings)
            true
        }
    }

    @WorkerThread
    fun loadSetting(id: String, def: String = ""): String {
        // A missing row or a null value returns def.
        return homeDB.settingsDao().loadSetting(id)?.value ?: def
    }

    @WorkerThread
    fun loadSettingByPreFix(id: String): List<Settings> {
        // Returns every home setting matched by the DAO's prefix query on id.
        return homeDB.settingsDao().loadPrefixKey(id)
    }

    @WorkerThread
    fun loadUserSetting(id: String, def: String = ""): String {
        return userDB.settingsDao().loadSetting(id)?.value ?: def
    }

    /** A user setting, "0" when unset. */
    @WorkerThread
    fun loadUserSettingSync(id: String): String = VipRecordsSettingFunction(id)()

    @WorkerThread
    fun loadUserDbSettingByPreFix(id: String): List<Settings> {
        return userDB.settingsDao().loadPrefixKey(id)
    }

    fun loadSettingRx(id: String, def: String = ""): Flowable<String> {
        // loadSetting wrapped in a Flowable, so the subscriber's schedulers decide which thread
        // reads the home database.
        return RxCreator.createFlowable {
            loadSetting(id, def)
        }
    }

    fun loadUserSettingRx(id: String, def: String = ""): Flowable<String> {
        return RxCreator.createFlowable {
            loadUserSetting(id, def)
        }
    }

    @WorkerThread
    fun restartPlan(planId: String) {
        // Clears the closed flag through planClosed directly, without the load-or-create step that
        // closePlan uses.
        userDB.planExtDao().planClosed(planId, false)
    }

    fun loadPlanExt(planId: String): PlanExt? {
        return userDB.planExtDao().loadExt(planId)
    }

    fun updatePlanType(planId: String, type: Int) {
        userDB.planInfoDao().updatePlanType(type, planId)
    }

    fun insertPlanExt(ext: PlanExt) {
        userDB.planExtDao().insert(ext)
    }

    fun loadRecordDraft(planId: String): RecordDraft? {
        // Looks up a single draft by planId; null when none is stored.
        return userDB.recordDraftDao().load(planId)
    }

    fun insertRecordDraft(draft: RecordDraft) {
        userDB.recordDraftDao().insert(draft)
    }

    fun deleteRecordDraft(draft: RecordDraft) {
        userDB.recordDraftDao().delete(draft)
    }

    fun like(cuid: String, cid: String,planId: String): Flowable<Long> {
        return api.like(account.uid,account.deviceId,account.token,cuid,cid,planId)
            .map {
                if (it.isSuccess) {
                    // As in comment, the successful data is cast to Long; a failure throws "like
                    // error".
                    it.data as Long
                } else {
                    throw IllegalStateException("like error")
                }
            }
    }

    fun starScore(planId: String, cid: String, star: Int): Flowable<BaseResult<JsonObject>> {
        // star is sent before cid, the reverse of this method's parameter order.
        return api.changeStar(account.uid,account.deviceId,account.token,planId,star,cid)
    }

    fun loadRecordById(recordId: String): Record? {
        return userDB.recordDao().loadRecordById(recordId)
    }

    fun loadMyLastPlanRecord(planId: String): Record? {
        val uid = Sdks.account.uid
        // Filters by the Sdks.account uid; the DAO takes planId before uid.
        return userDB.recordDao().loadMyLastRecord(planId, uid)
    }

    fun loadLastUpdateRecord(planId: String): Record? {
        return userDB.recordDao().loadLastUpdateRecord(planId)
    }

    /** updateTime of the plan's last updated local record, 0 when there is none. */
    fun loadRecordsLastUpdateTime(planId: String): Long = LoadLastUpdateTimeFunction(planId)()

    /**
     * Both return the service's Flowable unchanged, leaving success and error codes to the caller.
     */
    fun getExecutor(planId: String) =
        api.getExecutor(planId, account.uid, account.deviceId, account.token)

    fun getExecutorClient(planId: String) =
        api.getExecutorClient(planId, account.uid, account.deviceId, account.token)


    fun removeExecutor(planId: String, uidList: List<String>): Flowable<Boolean> {
        var uids = ""
        if (uidList.isNotEmpty()) {
            // Joins ids with commas and no trailing one: ["u1","u2","u3"] gives "u1,u2,u3", a
            // single id gives just that id, and an empty list sends an empty string.
            for (index in 0 until uidList.size - 1) {
                uids += uidList[index] + ","
            }
            uids += uidList[uidList.size - 1]
        }
        return api.removeExecutor(account.uid, account.deviceId, account.token, planId, uids).map {
            it.isSuccess
        }
    }

    fun insertStatistics(statistics: PlanStatistics) {
        userDB.planStatisticsDao().insert(statistics)
    }

    fun loadStatisticsList(planIdList: List<String>): List<PlanStatistics> {
        return userDB.planStatisticsDao().loadStatisticsList(planIdList)
    }

    fun loadAllStatisticsRx(): Flowable<List<PlanStatistics>> {
        return userDB.planStatisticsDao().loadAllStatisticsRx()
    }

    fun insertRecordWidgetData(recordWidgetData: RecordWidgetDataV2) {
        appWidgetBD.recordWidgetDao().insert(recordWidgetData)
    }

    fun queryRecordWidgetData(widgetId: Int): RecordWidgetDataV2? {
        return appWidgetBD.recordWidgetDao().queryByWidgetId(widgetId)
    }

    fun resetAppWidgetAssets(assets: Map<Int, PlanAsset>?) {
        // A null map leaves the stored assets as they are. Otherwise the table is cleared and
        // refilled from the map in one background block, so ids missing from the new map
        // disappear. The subscription is not kept and the error handler only reads the message, so
        // a failed reset reports nothing.
        assets?.let { map ->
            RxCreator.createFlowable {
                appWidgetBD.appWidgetDao().clearAssets()
                val list = ArrayList<AppWidgetAssets>()
                map.forEach { (id, asset) ->
                    val widgetAssets = AppWidgetAssets()
                    widgetAssets.id = id
                    widgetAssets.asset = asset
                    list.add(widgetAssets)
                }
                appWidgetBD.appWidgetDao().addAssets(list)
            }.compose(RxSchedulers.flowableIoToMain())
                .subscribe({ }, { e -> e.message })
        }
    }

    fun resetAppWidgetColors(colors: Map<Int, ColorScheme>?) {
        // Same clear-then-refill pattern for color schemes, keyed by the map's Int ids; a null map
        // changes nothing.
        colors?.let { map ->
            RxCreator.createFlowable {
                appWidgetBD.appWidgetDao().clearColors()
                val list = ArrayList<AppWidgetColors>()
                map.forEach { (id, theme) ->
                    val widgetColors = AppWidgetColors()
                    widgetColors.id = id
                    widgetColors.theme = theme
                    list.add(widgetColors)
                }
                appWidgetBD.appWidgetDao().addColors(list)
            }.compose(RxSchedulers.flowableIoToMain())
                .subscribe({ }, { e -> e.message })
        }
    }

    fun resetAppWidgetPlanInfo(data: List<PlanAndExt>) {
        // Unlike the asset and color resets, there is no null guard: an empty list clears all
        // widget plans and adds none.
        RxCreator.createFlowable {
            appWidgetBD.appWidgetDao().deleteAllPlans()
            val list = ArrayList<AppWidgetPlanInfo>()
            data.forEach { ext ->
                list.add(AppWidgetPlanInfo(ext))
            }
            appWidgetBD.appWidgetDao().addAllPlans(list)
        }.compose(RxSchedulers.flowableIoToMain())
            .subscribe({ }, { e -> e.message })
    }

    fun resetAppWidgetPlanStatistics(data: List<PlanStatistics>) {
        // Same clear-then-refill rule for statistics, one AppWidgetPlanStatistics per entry of
        // data.
        RxCreator.createFlowable {
            appWidgetBD.appWidgetDao().deleteAllStatistics()
            val list = ArrayList<AppWidgetPlanStatistics>()
            data.forEach { statistics ->
                list.add(AppWidgetPlanStatistics(statistics))
            }
            appWidgetBD.appWidgetDao().addAllStatistics(list)
        }.compose(RxSchedulers.flowableIoToMain())
            .subscribe({ }, { e -> e.message })
    }

    fun resetAppWidgetUserInfo(userId: String?, state: String?) {
        // A null or empty userId skips the reset entirely and keeps the previous row. Otherwise
        // the table ends with exactly this one entry, with a null state stored as an empty string.
        if (!TextUtils.isEmpty(userId)) {
            RxCreator.createFlowable {
                appWidgetBD.appWidgetDao().clearUserInfo()
                val info = AppWidgetUserInfo()
                info.id = userId ?: ""
                info.state = state ?: ""
                val list = ArrayList<AppWidgetUserInfo>()
                list.add(info)
                appWidgetBD.appWidgetDao().addUserInfo(list)
            }.compose(RxSchedulers.flowableIoToMain())
                .subscribe({ }, { e -> e.message })
        }
    }

    fun pushMsg(planId: String, targetUid: String, action: Int): Flowable<Boolean> {
        // action is sent as given; only isSuccess is returned.
        return api.pushMsg(planId, targetUid, action, account.uid, account.deviceId, account.token)
            .map {
                it.isSuccess
            }
    }

    fun insertRemindTimeList(remindTime: List<RemindTime>) {
        userDB.remindTimeDao().insert(remindTime)
    }

    fun uploadPlan(plan: PlanInfo): Flowable<BaseResult<Any>> {
        // plan.planId must be set, because !! throws on null. The plan is serialized with
        // toJsonWithExpose, or sent as an empty string when that returns null, and the type is
        // sent as its decimal string.
        return api.savePlan(
            plan.planId!!,
            GsonUtils.toJsonWithExpose(plan) ?: "",
            plan.type.toString(),
            account.uid,
            account.deviceId,
            account.token
        )
    }

    fun loadLocalRecordsBlock(planId: String): List<Record> {
        return userDB.recordDao().loadLocalRecordsBlock(planId)
    }

    fun loadLocalRecords(planId: String): Flowable<List<Record>> {
        return userDB.recordDao().loadLocalRecords(planId)
    }

    fun loadLocalAllRecords(): List<Record> {
        return userDB.recordDao().loadAllLocalRecords()
    }

    fun loadMyAllRecord(pageSize: Int, offset: Int): List<Record> {
        val uid = Sdks.account.uid
        // pageSize and offset page through this uid's records in the DAO's order; for example,
        // pageSize 20 with offset 40 asks for the third page.
        return userDB.recordDao().loadRecordsByUid(uid, pageSize, offset)
    }

    fun loadMyAllRecordWithKey(key: String): List<Record> {
        val uid = Sdks.account.uid
        // key is passed to the DAO's like-query for this uid; any wildcard handling happens there.
        return userDB.recordDao().loadAllRecordsLike(uid, key)
    }
}
