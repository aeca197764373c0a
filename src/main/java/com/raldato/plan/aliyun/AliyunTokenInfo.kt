package com.raldato.plan.aliyun

import com.google.gson.annotations.SerializedName

class AliyunTokenInfo {
    val StatusCode: Int = 200
    val AccessKeyId: String? = null  //码id
    val AccessKeySecret: String? = null //码key
    val Expiration: String? = null //失效时间
    val SecurityToken: String? = null //Token信息
    /**
     * All values stay null until filled from outside; StatusCode starts at 200.
     */
    @SerializedName("FilePath") val filePath: String? = null  //图片路径
    val orgaks: String? = null
}
