/*
 * Describes one image or audio item. thumbUrl and originUrl add a processing style query only to
 * URLs on the matched storage domain that carry no such query yet; other URLs are returned
 * unchanged.
 */
package com.raldato.plan.data.bean

import java.io.Serializable

/**
 * 打卡媒体数据
 */
class RecordMedia : Serializable {
    var url: String? = null
    var width: Int = 0
    var height: Int = 0
    var duration: Long = 0
    var mimeType: String? = null


    val thumbUrl: String? get() {
        if (null != url && url!!.contains("oss-cn-hangzhou.aliyuncs.com")) {
            if (!url!!.contains("?x-oss-process=")) {
                return url + "?x-oss-process=style/img-thumbnail"
            }
        }
        return url
    }

    val originUrl: String? get() {
        if (null != url && url!!.contains("oss-cn-hangzhou.aliyuncs.com")) {
            if (!url!!.contains("?x-oss-process=")) {
                return url + "?x-oss-process=style/img-original"
            }
        }
        return url
    }
}
