/*
 * A like on a clock-in record. LIST_TOKEN gives Gson the list type Record's like converter needs
 * to rebuild the stored JSON array.
 */
package com.raldato.plan.data.bean

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import java.io.Serializable

/**
 * 打卡点赞数据
 */
class RecordLike : Serializable {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("cid")
    var cid: String? = null

    @SerializedName("user_id")
    var uid: String? = null

    @SerializedName("create_time")
    var createTime: String? = null

    companion object {
        var LIST_TOKEN: TypeToken<List<RecordLike>> = object : TypeToken<List<RecordLike>>() {}
    }
}
