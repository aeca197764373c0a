/*
 * A Serializable pair of start and end times as strings, both marked @Expose for Gson.
 */
package com.raldato.plan.data.bean

import com.google.gson.annotations.Expose

import java.io.Serializable

class ClockTimeLimit : Serializable {
    @Expose
    var startTime: String? = null
    @Expose
    var endTime: String? = null
}
