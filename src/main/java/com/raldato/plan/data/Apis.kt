/*
 * Declares the app's Retrofit service: each method maps one server script under a base URL to a
 * typed RxJava Flowable, so calling a method only builds the request and nothing is sent until the
 * Flowable is subscribed. Every method except appInit and getPlan sends the same uid, deviceid and
 * token form fields next to its own parameters, so a caller needs the current session values in
 * hand before building any of those requests. Most responses come wrapped in BaseResult with a
 * Gson type inside, while a few return a bare JsonObject and leave the whole body to the caller.
 * Plan, clock-in, group, supervisor and system calls all share this one interface.
 */
package com.raldato.plan.data

import com.raldato.plan.aliyun.AliyunTokenInfo
import com.raldato.plan.data.bean.ApiMyPlan
import com.raldato.plan.data.bean.ApiPlanExecutor
import com.raldato.plan.data.bean.AppInitResult
import com.raldato.plan.data.bean.PlanAchieve
import com.raldato.plan.data.bean.PointsRecord
import com.raldato.plan.data.bean.team.GroupInfo
import com.effective.android.service.net.BaseResult
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.reactivex.Flowable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface Apis {

    /**
     * The constants only hold candidate base URLs; the interface itself never reads them, so which
     * line a request goes to depends on the base URL given when the Retrofit instance is built.
     * Each ends with a slash, which Retrofit requires so that relative paths such as
     * plan/getmyplan.jsp are appended to it rather than replacing its last segment.
     */
    companion object {
        /**
         * 正式网络线路
         */
        const val BASE_URL = "https://api.example/"

        /**
         * A third base URL with the same trailing-slash form as the other two, so any of the three
         * can be swapped in without touching the relative paths below.
         */
        const val OVERSEA_URL = "https://oversea.example/"

        /**
         * 测试网络线路
         */
        const val BASE_TEST_URL = "https://test.example/"
    }

    @GET("appinit_android.json")
    fun appInit(): Flowable<BaseResult<AppInitResult>>

    /**
     * 获取我的计划（全部）
     */
    @FormUrlEncoded
    @POST("plan/getmyplan.jsp")
    fun getMyPlans(
        @Field("lastrequestoffset") offset: String,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<ApiMyPlan?>>

    /**
     * 获取计划详情
     */
    @FormUrlEncoded
    @POST("plan/getsingleplan.jsp")
    fun getPlan(
        @Field("planid") planId: String,
    ): Flowable<BaseResult<JsonObject?>>

    /**
     * 获取计划详情
     */
    @FormUrlEncoded
    @POST("plan/getsingleplan_v2.jsp")
    fun getPlanV2(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("planid") planId: String,
    ): Flowable<BaseResult<JsonObject?>>

    /**
     * It sends the same four fields as getPlanV2 but to a different script, and it returns the
     * same nullable JsonObject. The plan body is handed back untyped, so callers read its keys
     * themselves and are not tied to a fixed bean.
     */
    @FormUrlEncoded
    @POST("plan/getsingleplan_client.jsp")
    fun getSinglePlanClient(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("planid") planId: String,
    ): Flowable<BaseResult<JsonObject?>>

    /**
     * Both plantype and days are non-null Ints, so they are always sent, as decimal text; for
     * example, days = 7 is posted as days=7. Unlike most plan calls here, the response is mapped
     * directly into a PlanAchieve bean, so a change in the server's field names shows up in that
     * bean's Gson mapping.
     */
    @FormUrlEncoded
    @POST("clockin/plan_tongji.jsp")
    fun getPlanAchieve(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("planid") planId: String,
        @Field("plantype") plantype: Int,
        @Field("days") days: Int
    ): Flowable<BaseResult<PlanAchieve>>

    /**
     * 获取计划执行者
     */
    @FormUrlEncoded
    @POST("plan/getexecutorbyplanid.jsp")
    fun getExecutor(
        @Field("planid") planId: String,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<ApiPlanExecutor?>>

    /**
     * 保存计划
     */
    @FormUrlEncoded
    @POST("plan/addorupdateplan.jsp")
    fun savePlan(
        @Field("planid") planId: String,
        @Field("plan_attributes") attributes: String,
        @Field("plantype") planType: String,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<Any>>

    /**
     * 删除我的计划
     */
    @FormUrlEncoded
    @POST("plan/delplan.jsp")
    fun deletePlan(
        @Field("planid") planId: String,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<JsonObject?>>

    /**
     * 保存打卡记录
     */
    @FormUrlEncoded
    @POST("clockin/clockin.jsp")
    fun saveRecord(
        @Field("planid") planId: String,
        @Field("clockin_attributes") attributes: String,
        @Field("clockin_date") date: String,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("rid") rid: String?,
        @Field("createtime") createTime: Long?
    ): Flowable<JsonObject>

    /**
     * 添加/更新奖励
     */
    @FormUrlEncoded
    @POST("plan/addorupdatereward.jsp")
    fun addUpdateReward(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("planid") planid: String?,
        @Field("rid") rid: String?,
        @Field("rewardcontent") rewardcontent: String?,
        @Field("visible") visible: Int?,
        @Field("target") target: Int?
    ): Flowable<BaseResult<JsonObject>>

    /**
     * 设置奖励状态
     */
    @FormUrlEncoded
    @POST("plan/updaterewardstate.jsp")
    fun updateRewardState(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("rid") rid: String?
    ): Flowable<BaseResult<JsonObject>>

    /**
     *打卡详情
     */
    @FormUrlEncoded
    @POST("clockin/getclockinbyplanid.jsp")
    fun loadRecords(
        @Field("planid") planId: String,
        @Field("plantype") planType: Int?,
        @Field("action") action: String,
        @Field("lasttime") lastTime: Long,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<JsonElement?>>

    /**
     * It pages by page number, whereas loadRecords pages by a lasttime value; both post the
     * plantype field. A null plantype or clockin_date is dropped from the form. The from parameter
     * defaults to null, so Kotlin callers who skip it send no from field at all. The response is
     * not wrapped in BaseResult, so the caller gets the whole body as a JsonObject.
     */
    @FormUrlEncoded
    @POST("clockin/getclockinbyplanidv2.jsp")
    fun loadRecordsV2(
        @Field("planid") planId: String,
        @Field("plantype") planType: Int?,
        @Field("page") page: Int,
        @Field("clockin_date") date: String?,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("from") from: String? = null
    ): Flowable<JsonObject>

    /**
     * A page-numbered variant that carries no plantype or clockin_date, so the server cannot be
     * narrowed to one day through this call. As with the other record loaders, the payload stays a
     * nullable JsonElement, which can be an object or an array, or null when the response carries
     * no data.
     */
    @FormUrlEncoded
    @POST("clockin/getclockinbyplanid_client.jsp")
    fun loadRecordsClient(
        @Field("planid") planId: String,
        @Field("page") page: Int,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<JsonElement?>>

    /**
     * 获取我的打卡记录
     */
    @FormUrlEncoded
    @POST("clockin/getallmyclockin.jsp")
    fun loadMyAllRecords(
        @Field("planid") planId: String,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("lasttime") lastTime: String? = null
    ): Flowable<BaseResult<JsonElement?>>

    /**
     * Only the three session fields are sent, so the result depends only on who is asking. The
     * payload is kept as a raw nullable JsonElement for the caller to interpret.
     */
    @FormUrlEncoded
    @POST("clockin/getmybbsclockin.jsp")
    fun loadMyBbsRecord(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<JsonElement?>>

    /**
     * 设置是否表扬
     */
    @FormUrlEncoded
    @POST("clockin/changestar.jsp")
    fun changeStar(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("planid") planid: String?,
        @Field("star") star: Int?,
        @Field("cid") cid: String?
    ): Flowable<BaseResult<JsonObject>>

    /**
     * 删除打卡
     */
    @FormUrlEncoded
    @POST("clockin/delclockin.jsp")
    fun deleteRecord(
        @Field("planid") planId: String,
        @Field("clockinid") clockId: String,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<JsonObject?>>

    /**
     * 举报
     */
    @FormUrlEncoded
    @POST("system/report.jsp")
    fun report(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("type") type: Int,
        @Field("postkey") key: String,
        @Field("postdetail") postdetail: String
    ): Flowable<BaseResult<Any?>>

    /**
     * 用户是否在团队中
     */
    @FormUrlEncoded
    @POST("user/getuserinfo.jsp")
    fun getUserInGroup(
        @Field("targetuid") targetUid: String,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("plantype") plantype: Int?,
    ): Flowable<BaseResult<JsonObject?>>

    /**
     * 获取用户信息
     */
    @FormUrlEncoded
    @POST("user/getuserinfo.jsp")
    fun getUser(
        @Field("targetuid") targetUid: String,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<JsonObject?>>

    /**
     * 删除用户
     */
    @FormUrlEncoded
    @POST("user/deluser.jsp")
    fun delUser(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<Any>>


    /**
     * 删除点赞
     */
    @FormUrlEncoded
    @POST("clockin/clockin_del_zan.jsp")
    fun deleteLike(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("cid") cid: String,
        @Field("zid") zid: String
    ): Flowable<BaseResult<JsonObject?>>

    /**
     * 点赞
     */
    @FormUrlEncoded
    @POST("clockin/clockin_zan.jsp")
    fun like(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("cuid") cuid: String,
        @Field("cid") cid: String,
        @Field("planid") planId: String
    ): Flowable<BaseResult<Long?>>

    /**
     * 删除评论
     */
    @FormUrlEncoded
    @POST("clockin/clockin_del_ping.jsp")
    fun deleteComment(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("cid") cid: String,
        @Field("pid") pid: Long
    ): Flowable<BaseResult<JsonObject?>>

    /**
     * 添加评论
     */
    @FormUrlEncoded
    @POST("clockin/clockin_ping.jsp")
    fun comment(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("cuid") cuid: String,
        @Field("cid") cid: String,
        @Field("comment") comment: String,
        @Field("touid") toUid: String?,
        @Field("planid") planId: String
    ): Flowable<BaseResult<Long?>>

    /**
     * 获取上传token
     */
    @FormUrlEncoded
    @POST("system/getuploadsts.jsp")
    fun getUploadToken(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<AliyunTokenInfo>>

    /**
     * Here gid is nullable, and when it is null the gid field is omitted from the form. The only
     * client-side difference between calls is therefore whether a gid is present; what the server
     * does with each case happens behind the script. The title field is always sent, and icon and
     * group_attributes are omitted when null. The reply is decoded into a nullable GroupInfo.
     */
    @FormUrlEncoded
    @POST("group/operategroup.jsp")
    fun createOrUpdateTeam(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("gid") gid: String?,
        @Field("title") title: String,
        @Field("icon") icon: String?,
        @Field("group_attributes") attributes: String?,
    ): Flowable<BaseResult<GroupInfo?>>

    /**
     * The result is a nullable JsonElement rather than a fixed bean, so the caller must check
     * whether it holds an array or an object before reading it.
     */
    @FormUrlEncoded
    @POST("group/getmygroups.jsp")
    fun getMyGroup(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<JsonElement?>>

    /**
     * Here planid defaults to null and sits between required parameters. A Kotlin caller that
     * leaves it out must then pass page and pagesize by name, for example getGroupUser(uid,
     * deviceId, token, groupid, page = 1, pagesize = 20), and the form then has no planid field.
     * Both paging fields are non-null Ints and are always sent.
     */
    @FormUrlEncoded
    @POST("group/getgroupuser.jsp")
    fun getGroupUser(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("groupid") groupid: String,
        @Field("planid") planid: String? = null,
        @Field("page") page: Int,
        @Field("pagesize") pagesize: Int
    ): Flowable<BaseResult<JsonObject?>>


    /**
     * The member_attributes value is posted as a single string field. As with saveRecord and
     * loadRecordsV2, the reply is not wrapped in BaseResult and arrives as a bare JsonObject.
     */
    @FormUrlEncoded
    @POST("group/updatememberinfo.jsp")
    fun updateGroupMemberInfo(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("gid") gid: String,
        @Field("member_attributes") member_attributes: String
    ): Flowable<JsonObject>


    /**
     * The gid field is required here and only the group id is sent beyond the session fields. The
     * reply is typed BaseResult<Any?>, so nothing in the payload is decoded into a bean, and
     * callers can look only at the wrapper.
     */
    @FormUrlEncoded
    @POST("group/delgroup.jsp")
    fun deleteGroup(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("gid") gid: String
    ): Flowable<BaseResult<Any?>>


    /**
     * The target user travels under the form name opuid even though the Kotlin parameter is
     * targetUid, so a server-side trace must search for opuid. A null targetUid drops that field.
     * The state value is passed through as a free string with no client-side check.
     */
    @FormUrlEncoded
    @POST("group/administrator.jsp")
    fun administratorGroup(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("gid") gid: String,
        @Field("opuid") targetUid: String?,
        @Field("state") state: String
    ): Flowable<BaseResult<Any>>


    /**
     * Here removeuid is nullable, so a null argument produces a request that carries only gid and
     * the session fields, with no member named. The caller is the only place that can prevent
     * that.
     */
    @FormUrlEncoded
    @POST("group/removemember.jsp")
    fun removeGroupmember(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("gid") gid: String,
        @Field("removeuid") removeuid: String?
    ): Flowable<BaseResult<Any?>>


    /**
     * A null userid omits the userid field, and from defaults to null, so it is sent only when a
     * caller supplies it. The page field is a required Int and is always present. The result is a
     * raw nullable JsonElement.
     */
    @FormUrlEncoded
    @POST("group/getclockinforgroup.jsp")
    fun getUserClockInfoGroup(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("gid") gid: String,
        @Field("userid") userid: String?,
        @Field("page") page: Int,
        @Field("from") from: String?=null
    ): Flowable<BaseResult<JsonElement?>>

    /**
     * It posts the same four fields as getExecutor but to the _client script, and it decodes into
     * the same nullable ApiPlanExecutor type. Callers can switch between the two without changing
     * how they read the result.
     */
    @FormUrlEncoded
    @POST("plan/getexecutorbyplanid_client.jsp")
    fun getExecutorClient(
        @Field("planid") planId: String,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<ApiPlanExecutor?>>

    /**
     * 处理加入计划的请求
     */
    @FormUrlEncoded
    @POST("plan/updateplanrequest.jsp")
    fun joinPlan(
        @Field("planid") planId: String,
        @Field("state") state: String,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("superviseFlag") superviseFlag: Int? = null
    ): Flowable<BaseResult<Any>>

    /**
     * 移除计划者
     */
    @FormUrlEncoded
    @POST("plan/removeexecutor.jsp")
    fun removeExecutor(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("planid") planId: String,
        @Field("executor") executor: String
    ): Flowable<BaseResult<ApiPlanExecutor?>>

    /**
     * 发布到bbs接口-公开计划
     */
    @FormUrlEncoded
    @POST("clockin/publishtobbs.jsp")
    fun publishtobbs(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("planid") planId: String
    ): Flowable<BaseResult<Any>>


    /**
     * 用户关闭的计划列表
     */
    @FormUrlEncoded
    @POST("plan/getcloseplan.jsp")
    fun loadClosePlans(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<JsonElement?>>

    /**
     * 关闭/恢复，计划
     */
    @FormUrlEncoded
    @POST("plan/closeplan.jsp")
    fun closePlan(
        @Field("planid") planId: String,
        @Field("type") type: String,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<JsonObject?>>

    /**
     * 上传用户的推送设备id
     */
    @FormUrlEncoded
    @POST("system/pushregister.jsp")
    fun registerPush(
        @Field("pushid") pushid: String,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<Any>>

    /**
     * 提交意见反馈
     */
    @FormUrlEncoded
    @POST("system/feedback.jsp")
    fun commitFeedback(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("phone") phone: String,
        @Field("feedback") feedback: String
    ): Flowable<BaseResult<Any>>

    /**
     * 处理加入团队的请求
     */
    @FormUrlEncoded
    @POST("group/operategrouprequest.jsp")
    fun operateGroupInvite(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("gid") groupid: String,
        @Field("state") state: String
    ): Flowable<BaseResult<Any>>

    /**
     * 重置扣分
     */
    @FormUrlEncoded
    @POST("group/resetac.jsp")
    fun resetAcPoint(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("gid") gid: String
    ): Flowable<BaseResult<Any?>>

    /**
     * 获取团队单个详情
     */
    @FormUrlEncoded
    @POST("group/getsinglegroup.jsp")
    fun getSingleGroupDetail(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("groupid") groupid: String
    ): Flowable<BaseResult<JsonObject?>>


    /**
     * 获取团队扣分记录
     */
    @FormUrlEncoded
    @POST("supervisor/ai_getaclist.jsp")
    fun getAcList(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("page") page: Int,
    ): Flowable<BaseResult<List<PointsRecord>>>


    /**
     * 获取计划分类
     */
    @FormUrlEncoded
    @POST("user/getuserplancategorize.jsp")
    fun loadPlanCategory(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
    ): Flowable<BaseResult<JsonElement?>>


    /**
     * 获取计划打卡用户列表
     */
    @FormUrlEncoded
    @POST("clockin/getclockinuserlist.jsp")
    fun loadPlanClockUserListByDate(
        @Field("planid") planId: String,
        @Field("clockin_date") date: String?,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
    ): Flowable<BaseResult<JsonElement?>>

    /**
     * 保存计划分类
     */
    @FormUrlEncoded
    @POST("user/setuserplancategorize.jsp")
    fun savePlanCategory(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("categorize") categorize: String?
    ): Flowable<BaseResult<Any?>>

    /**
     * 获取所有机器人（当前用户的机器人）
     */
    @FormUrlEncoded
    @POST("supervisor/ai_getallagent.jsp")
    fun getAllAgent(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<JsonElement>>

    /**
     * 获取机器人状态
     */
    @FormUrlEncoded
    @POST("supervisor/ai_getmyac.jsp")
    fun getMyAc(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<String>>

    /**
     * 设置团队对应的机器人id
     */
    @FormUrlEncoded
    @POST("supervisor/ai_setagentbotid.jsp")
    fun setAgentBot(
        @Field("agentid") agentid: String,
        @Field("botid") botid: String,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<JsonObject>>

    /**
     * 获取提醒信息
     */
    @FormUrlEncoded
    @POST("plan/getremind.jsp")
    fun getremind(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("planid") planid: String?
    ): Flowable<BaseResult<JsonElement>>

    /**
     * 设置提醒信息
     */
    @FormUrlEncoded
    @POST("plan/setremind.jsp")
    fun setremind(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("planid") planid: String?,
        @Field("remindjson") remindjson: String?
    ): Flowable<BaseResult<JsonObject>>


    /**
     * 获取我的团队提醒小红点
     */
    @FormUrlEncoded
    @POST("plan/getredpoint.jsp")
    fun getredpoint(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<JsonObject?>>

    /**
     * The form field is named cids while the parameter is a single String cid, so any list of ids
     * must already be joined into that one value by the caller before the call. The reply is a raw
     * nullable JsonElement.
     */
    @FormUrlEncoded
    @POST("clockin/getpz.jsp")
    fun getpz(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("cids") cid: String
    ): Flowable<BaseResult<JsonElement?>>


    /**
     * 推送消息
     */
    @FormUrlEncoded
    @POST("system/pushmsg.jsp")
    fun pushMsg(
        @Field("planid") planId: String,
        @Field("targetuid") targetUid: String,
        @Field("action") action: Int,
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String
    ): Flowable<BaseResult<JsonObject?>>

    /**
     * 导出数据
     */
    @FormUrlEncoded
    @POST("clockin/getdownloadurl.jsp")
    fun exportRecordData(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("groupid") groupid: String?,
        @Field("start") start: String?,
        @Field("end") end: String?,
    ): Flowable<BaseResult<JsonObject>>


}
