/*
 * Holds the plan IDs the user executes and creates, read from the JSON keys myexecutorplan and
 * mycreateplan.
 */
package com.raldato.plan.data.bean

import com.google.gson.annotations.SerializedName

class ApiMyPlan {

    @SerializedName("myexecutorplan")
    var myExecutorPlan: List<String>? = null
    @SerializedName("mycreateplan")
    var myCreatePlan:   List<String>? = null
    var lastrequestoffset: Long       = 0
}
