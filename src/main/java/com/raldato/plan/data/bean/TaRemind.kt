/*
 * Holds reminder frequency, hour and minute, a strong-reminder flag and an update timestamp, each
 * marked @Expose for Gson.
 */
package com.raldato.plan.data.bean

import com.google.gson.annotations.Expose

import java.io.Serializable

class TaRemind : Serializable {

    // 提醒频率
    @Expose
    var dayFrequency = 0

    // 提醒时间
    @Expose
    var hourTime: String? = null

    @Expose
    var minuteTime: String? = null

    @Expose
    // 是否是强提醒
    var strongRemind = false

    @Expose
    // 更新时间戳
    var updateTime: Long = 0
}
