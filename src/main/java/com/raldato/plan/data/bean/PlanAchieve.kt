/*
 * Gson maps the snake_case JSON keys onto these fields, and each field stays null when its key is
 * missing.
 */
package com.raldato.plan.data.bean

import com.google.gson.annotations.SerializedName

class PlanAchieve {

    @SerializedName("usercount")
    var userCount: Int? = null

    @SerializedName("date_clockinusercount")
    var dateClockInUserCount: Map<String, Int>? = null

    @SerializedName("user_clockincount")
    var userClockInCount: Map<String, Int>? = null

}
