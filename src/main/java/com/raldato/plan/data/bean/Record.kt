/*
 * A clock-in record that is both a Room table row and a Gson model for the server's JSON. Comments
 * and likes are stored as JSON text through the nested converters. The attributes block is kept as
 * a raw JSON string, and recordAttributes is a lazily parsed cache of it. The update methods
 * change that cache and then write it back into attributes, so the string is what gets saved.
 */
package com.raldato.plan.data.bean

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters

import com.raldato.plan.data.state.PlanState
import com.effective.android.base.util.GsonUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * All three indexes are non-unique, so many records may share a plan, a clock-in date or an update
 * time.
 */
@Entity(
    tableName = "Record",
    indices = [
        Index(name = "plan_id_index", unique = false, value = ["planId"]),
        Index(name = "clockin_date_index", unique = false, value = ["clockInDate"]),
        Index(name = "update_time_index", unique = false, value = ["updateTime"])
    ]
)
class Record : Cloneable, Serializable {
    /**
     * Mapped from the JSON "id" key and marked non-null for Room, although the Kotlin type still
     * allows null.
     */
    @NonNull
    @SerializedName("id")
    @PrimaryKey
    var recordId: String? = null                        //记录id
    @SerializedName("user_id")
    var userId: String? = null                          //用户id
    @SerializedName("plan_id")
    var planId: String? = null                          //计划id
    @SerializedName("clockin_date")
    var clockInDate: Long = 0                           //打卡日期
    @SerializedName("state")
    var state: Int = 0                                  //状态
    @SerializedName("clockin_attributes")
    var attributes: String? = null                      //记录属性
    @SerializedName("ping")
    @TypeConverters(RecordCommentConverter::class)
    var ping: MutableList<RecordComment>? = null               //评论
    @SerializedName("zan")
    @TypeConverters(RecordLikeConverter::class)
    var zan: MutableList<RecordLike>? = null
    @SerializedName("create_time")
    var createTime: Long = 0
    /**
     * This field has no SerializedName, so Gson reads and writes it under its own field name.
     */
    var updateTime : Long = 0

    @Expose(deserialize = false, serialize = false)
    @Ignore
    var recordAttributes: RecordAttributes? = null      //记录属性实体

    /**
     * 加载记录属性
     */
    fun loadAttributes(): RecordAttributes? {
        // The string is parsed once. If attributes is later assigned directly, this cache is not
        // refreshed.
        if (null == recordAttributes) {
            recordAttributes = GsonUtils.getObj(attributes, RecordAttributes::class.java)
        }
        return recordAttributes
    }

    /**
     * 更新监督分数
     */
    fun updateSuperviseScore(recordSuperviseScore: RecordSuperviseScore) {
        // When nothing parses, an empty object is created and cached, so later loadAttributes
        // calls return the same instance.
        val attributesObj = loadAttributes()
            ?: GsonUtils.getObj("{}", RecordAttributes::class.java)?.also { recordAttributes = it }
        val superviseObj = attributesObj?.supervise

        // An existing block keeps its instance and takes the three values. Otherwise the passed
        // object itself is stored, so later changes to it show up in the record.
        if (null != superviseObj) {
            superviseObj.superviseSet = recordSuperviseScore.superviseSet
            superviseObj.superviseScore = recordSuperviseScore.superviseScore
            superviseObj.superviseStar = recordSuperviseScore.superviseStar
        } else {
            attributesObj?.supervise = recordSuperviseScore
        }

        // A record scored for the first time gets the block; attributes is rewritten from the
        // cached object.
        this.attributes = GsonUtils.getJsonString(attributesObj)
    }

    /**
     * Adds offset to the target's current count, so 3.0 with offset -1 becomes 2.0. Unlike
     * updateSuperviseScore, it creates nothing when attributes or the target are missing, yet
     * attributes is still rewritten from the cache.
     */
    fun updateTargetOffset(offset: Float) {
        val attributesObj = loadAttributes()
        val target = attributesObj?.planTargetCount

        if (null != target) {
            target.currentCount = target.currentCount + offset;
        }

        this.attributes = GsonUtils.getJsonString(attributesObj)
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the ping and zan lists and the cached
     * recordAttributes.
     */
    @NonNull
    public override fun clone(): Record {
        return super.clone() as Record
    }

    /**
     * Looked up from PlanState by planId on every access, not stored. It is null when planId is
     * null.
     */
    val planInfo: PlanInfo? get() {
        return if (null != planId) {
            PlanState.getPlanInfo(planId!!)
        } else {
            null
        }
    }

    /**
     * 监督分数类型转换器
     */
    class RecordSuperviseScoreConverter {

        @TypeConverter
        fun fromJson(json: String?): RecordSuperviseScore? {
            return GsonUtils.getObj(json, RecordSuperviseScore::class.java)
        }

        @TypeConverter
        fun toJson(recordSuperviseScore: RecordSuperviseScore?): String? {
            return GsonUtils.getJsonString(recordSuperviseScore)
        }
    }

    /**
     * 评论类型转换器
     */
    class RecordCommentConverter {

        /**
         * The column holds comments as a JSON array. LIST_TOKEN gives Gson the generic element
         * type.
         */
        @TypeConverter
        fun fromJson(json: String?): List<RecordComment>? {
            return GsonUtils.getObj(json, RecordComment.LIST_TOKEN)
        }

        @TypeConverter
        fun toJson(ping: List<RecordComment>?): String? {
            return GsonUtils.getJsonString(ping)
        }
    }

    /**
     * 点赞类型转换器
     */
    class RecordLikeConverter {

        @TypeConverter
        fun fromJson(json: String?): List<RecordLike>? {
            return GsonUtils.getObj(json, RecordLike.LIST_TOKEN)
        }

        @TypeConverter
        fun toJson(zan: List<RecordLike>?): String? {
            return GsonUtils.getJsonString(zan)
        }
    }
}
