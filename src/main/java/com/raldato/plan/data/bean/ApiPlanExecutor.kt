/*
 * Holds a total count and a list of executor users from the userinfos key.
 */
package com.raldato.plan.data.bean

import com.google.gson.annotations.SerializedName

class ApiPlanExecutor {
    var total: Int = 0
    @SerializedName("userinfos")
    var userList: List<ApiExecutorUser>? = null
}
