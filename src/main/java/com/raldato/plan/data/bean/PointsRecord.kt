package com.raldato.plan.data.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/*
 * 活跃度积分记录
 */
class PointsRecord(
    @SerializedName("change_reason") var title: String? = null,
    @SerializedName("ac_change") var pointsChange: Int = 0,
    @SerializedName("updatetime") var updateTime: String? = null
) : Serializable
