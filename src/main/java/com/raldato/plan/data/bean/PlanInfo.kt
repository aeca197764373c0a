/*
 * Room entity for the PlanInfo table, indexed by createTime and creatorId, whose @Expose fields
 * also map to JSON through Gson. Three nested converters store attributes, reward and executorList
 * as JSON text columns. Role checks compare the signed-in uid from Sdks.account with creatorId and
 * attributes.superviseFlag. nowClockDate moves the day boundary by attributes.startOfDay.
 * toPlanAndExt copies most fields into a PlanAndExt with ext cleared.
 */
package com.raldato.plan.data.bean

import android.text.TextUtils
import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.utils.PlanUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.GsonUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import java.util.Calendar

@Entity(
    tableName = "PlanInfo",
    indices = [Index(value = ["createTime"], name = "create_time_index"), Index(
        value = ["creatorId"],
        name = "uid_index"
    )]
)
open class PlanInfo : Cloneable, Serializable{

    @Expose
    @PrimaryKey
    @NonNull
    var planId: String? = null;       //目标ID

    @Expose
    @SerializedName("planName")
    var title: String? = null;  //目标标题

    @Expose
    var type: Int = 0;          //目标类型 0打卡 1监督

    @Expose
    var frequencyType: Int = 0; //目标频率类型

    @Expose
    var frequency: Int = 0;  //目标频率 周期内的打卡次数

    @Expose
    @SerializedName("groupid")
    var groupOrgId: String? = null;

    @Expose
    var clockinTime: Int = 0;      //打卡时刻

    @Expose
    var creatorId: String? = null;       //创建者ID

    @Expose
    var createTime: Long = 0;

    @Expose
    var updateTime: Long = 0;

    @Expose
    var isUpload: Boolean = false;

    @Expose
    var assetId: String? = null; //资产ID

    /**
     * Room does not store this field, so it exists only on objects in memory and on copies made
     * from them.
     */
    @Ignore
    var planstate: Int = 0 //计划状态

    /**
     * 计划扩展属性
     */
    @Expose
    @TypeConverters(PlanInfoAttributesConverter::class)
    var attributes: PlanInfoAttributes? = null;

    //领取奖励新提示 true小红点显示
    var hasNewTip = false;

    //签到分数
    var score: Int? = null

    /**
     * Gson may fill this from JSON, but with expose filtering it never writes it back out.
     */
    @Expose(serialize = false, deserialize = true)
    @TypeConverters(ExecutorListTypeConverter::class)
    //当计划为监督时，周期内执行人列表
    var executorList: List<String>? = null;

    @Deprecated("use {@link ext operationOrder} instead")
    var operationTimeToday: Long = 0;

    @Deprecated("use {@link operationTimeToday} instead")
    var operationTimeAll: Long = 0;

    @TypeConverters(PlanInfoRewardConverter::class)
    var reward: RewardInfo? = null;         //奖励设置

    var syncTime: Long = 0

    @Expose
    var tag_1: String? = null

    @Expose
    var tag_2: String? = null

    @Deprecated("use {@link attributes} instead")
    var multipleTimesClockInEnabled: Boolean = false;

    @Deprecated("use {@link attributes} instead")
    var defaultClockinText: String? = null; //打卡默认的返回文本

    @Deprecated("use {@link attributes} instead")
    var defaultSendMoment: Boolean = false;

    /**
     * Records are uploaded for every non-personal plan; a personal plan uploads only when
     * attributes.recordUpload is true, and null attributes count as false.
     */
    val isRecordUpload: Boolean
        get() = type != PlanUtils.TYPE_PERSONAL || (attributes?.recordUpload ?: false)

    /**
     * Object.clone makes a shallow copy, so attributes, reward and executorList objects are shared
     * with the original.
     */
    public override fun clone(): PlanInfo {
        return super.clone() as PlanInfo
    }

    /**
     * Compares a chosen subset of fields; executorList, planstate, hasNewTip, syncTime, the
     * operation times and the deprecated fields are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PlanInfo) return false

        if (planId != other.planId) return false
        if (title != other.title) return false
        if (type != other.type) return false
        if (frequencyType != other.frequencyType) return false
        if (frequency != other.frequency) return false
        if (clockinTime != other.clockinTime) return false
        if (creatorId != other.creatorId) return false
        if (createTime != other.createTime) return false
        if (updateTime != other.updateTime) return false
        if (isUpload != other.isUpload) return false
        if (attributes != other.attributes) return false
        if (assetId != other.assetId) return false
        if (tag_1 != other.tag_1) return false
        if (tag_2 != other.tag_2) return false
        if (groupOrgId != other.groupOrgId) return false
        if (reward != other.reward) return false
        if (score != other.score) return false
        return true
    }

    /**
     * Uses a subset of the fields that equals checks, so equal objects always get the same hash;
     * Kotlin's hashCode on a null reference returns 0.
     */
    override fun hashCode(): Int {
        var result = planId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + type
        result = 31 * result + (frequencyType)
        result = 31 * result + (frequency)
        result = 31 * result + clockinTime
        result = 31 * result + creatorId.hashCode()
        result = 31 * result + createTime.hashCode()
        result = 31 * result + updateTime.hashCode()
        result = 31 * result + isUpload.hashCode()
        result = 31 * result + (attributes?.hashCode() ?: 0)
        result = 31 * result + (assetId?.hashCode() ?: 0)
        result = 31 * result + (tag_1?.hashCode() ?: 0)
        result = 31 * result + (tag_2?.hashCode() ?: 0)
        result = 31 * result + (groupOrgId.hashCode())
        return result
    }

    override fun toString(): String {
        return "PlanInfo(planId=$planId, title=$title, type=$type,planstate=$planstate frequencyType=$frequencyType, frequency=$frequency, clockinTime=$clockinTime, creatorId=$creatorId, executorList=$executorList, createTime=$createTime, updateTime=$updateTime, operationTime=$operationTimeToday-$operationTimeAll， attributes=$attributes, assetId=$assetId, groupOrgId=$groupOrgId)"
    }

    /**
     * Each converter pair turns a value into JSON and back, and the two methods must stay
     * symmetric so stored columns read back as the same value.
     */
    class PlanInfoAttributesConverter {
        @TypeConverter
        fun fromJson(json: String?): PlanInfoAttributes? {
            return PlanUtils.parsePlanAttributes(json)
        }

        @TypeConverter
        fun toJson(planInfoAttributes: PlanInfoAttributes?): String? {
            return GsonUtils.getJsonString(planInfoAttributes)
        }
    }

    //处理奖励相关信息
    class PlanInfoRewardConverter {
        @TypeConverter
        fun fromJson(json: String?): RewardInfo? {
            return GsonUtils.getObj(json, RewardInfo::class.java)
        }

        @TypeConverter
        fun toJson(rewardInfo: RewardInfo?): String? {
            return GsonUtils.getJsonString(rewardInfo)
        }
    }

    class ExecutorListTypeConverter {
        @TypeConverter
        fun fromJson(json: String?): List<String>? {
            return GsonUtils.getObj(json, object : TypeToken<List<String>>() {})
        }

        @TypeConverter
        fun toJson(executorList: List<String>?): String? {
            return GsonUtils.getJsonString(executorList)
        }
    }

    //是否是监督计划的执行者
    val isSuperviseExecutor: Boolean
        get() = type == PlanUtils.TYPE_SUPERVISE && Sdks.account.uid != creatorId && attributes?.superviseFlag != 1

    //是否是我执行了本监督计划
    fun iAmExecutor(): Boolean {
        // Non-supervise plans always return true. On a supervise plan, a flag of 1 makes the
        // creator the executor, and any other value makes the other members executors.
        return type != PlanUtils.TYPE_SUPERVISE || if (Sdks.account.uid == creatorId) {
            attributes?.superviseFlag == 1
        } else {
            attributes?.superviseFlag != 1
        }
    }

    fun getClockDefaultText(hasPic: Boolean = false): String {
        // A non-empty attribute text wins. Otherwise a plan with a picture gets an empty string,
        // and one without gets the default resource text.
        return if (!TextUtils.isEmpty(attributes?.defaultClockinText)) {
            attributes?.defaultClockinText
                ?: ContextProvider.getGlobalContext().getString(R.string.plancheckactivity_complete_clock_in)
        } else {
            if (hasPic) "" else ContextProvider.getGlobalContext().getString(R.string.plancheckactivity_complete_clock_in)
        }
    }

    fun nowClockDate(): String {
        val cal = Calendar.getInstance()
        val startOfDay: Int = attributes?.startOfDay ?: 0
        // Moves the clock back by startOfDay seconds, so with 7200 a check-in at 01:30 still
        // counts toward the previous day's date; zero or negative values leave the clock as it is.
        if (startOfDay > 0) {
            cal.add(Calendar.SECOND, -startOfDay)
        }
        return DateUtils.formatDate(cal.time, "yyyy-MM-dd")
    }

    /**
     * Object references are shared, not copied; tag_1, tag_2, operationTimeAll and the deprecated
     * clock-in fields are not carried over, and ext is always null.
     */
    fun toPlanAndExt():PlanAndExt{
        return PlanAndExt().apply {
            this.ext = null
            this.type=this@PlanInfo.type
            this.planId=this@PlanInfo.planId
            this.isUpload=this@PlanInfo.isUpload
            this.title=this@PlanInfo.title
            this.frequency=this@PlanInfo.frequency
            this.operationTimeToday=this@PlanInfo.operationTimeToday
            this.createTime=this@PlanInfo.createTime
            this.groupOrgId=this@PlanInfo.groupOrgId
            this.assetId=this@PlanInfo.assetId
            this.hasNewTip=this@PlanInfo.hasNewTip
            this.attributes=this@PlanInfo.attributes
            this.syncTime=this@PlanInfo.syncTime
            this.planstate=this@PlanInfo.planstate
            this.updateTime=this@PlanInfo.updateTime
            this.clockinTime=this@PlanInfo.clockinTime
            this.creatorId=this@PlanInfo.creatorId
            this.executorList=this@PlanInfo.executorList
            this.frequencyType=this@PlanInfo.frequencyType
            this.reward=this@PlanInfo.reward
            this.score=this@PlanInfo.score
        }
    }
}
