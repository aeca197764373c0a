/*
 * Records a closed plan's ID and creation time as nullable strings from the JSON keys plan_id and
 * create_time.
 */
package com.raldato.plan.data.bean

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class ApiPlanClosed {
    @SerializedName("plan_id")
    var planId: String? = null
    @SerializedName("create_time")
    var createTime: String? = null

    companion object {
        val LIST_TOKEN = object: TypeToken<List<ApiPlanClosed>>(){}
    }
}
