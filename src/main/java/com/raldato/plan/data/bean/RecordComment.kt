/*
 * A comment on a clock-in record, with JSON key mappings. LIST_TOKEN lets Gson parse a whole
 * comment array, as Record's comment converter does for its stored column.
 */
package com.raldato.plan.data.bean

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import java.io.Serializable

/**
 * 打卡评论
 */
class RecordComment : Serializable {
    @SerializedName("id")
    var id: Long = 0
    @SerializedName("cid")
    var cid: String? = null
    @SerializedName("user_id")
    var uid: String? = null
    @SerializedName("to_user_id")
    var toUid: String? = null
    @SerializedName("clockin_ping")
    var commentText: String? = null
    @SerializedName("create_time")
    var createTime: String? = null

    companion object {
        var LIST_TOKEN: TypeToken<List<RecordComment>> =
            object : TypeToken<List<RecordComment>>() {

            }
    }
}
