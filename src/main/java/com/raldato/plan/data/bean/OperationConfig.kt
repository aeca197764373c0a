/*
 * Read-only text settings with empty defaults. The two flags at the end can only change through
 * reflection-based deserialization, because their setters are private.
 */
package com.raldato.plan.data.bean

import com.google.gson.annotations.SerializedName

class OperationConfig {

    val clocktips: String = ""
    val groupIntro: String = ""
    val weixinqun: String = ""
    val publicplan: String = ""
    val vipweixinqun: String = ""
    val vipfunction: String = ""
    val tt_intro_android: String = ""

    /**
     * Filled from the JSON key plazaPlanV2, not plazaPlan.
     */
    @SerializedName("plazaPlanV2")
    val plazaPlan: String = ""
    val specialGroup: String = ""
    val supervisorRule: String = ""
    val geoToken: String = ""

    val clockRecordCloudVipGuide: String = ""

    /**
     * Code outside this class cannot set it, so it stays false unless the parsed data sets it.
     */
    var purchaseEntry: Boolean = false
        private set

    var supervisorEntry: Boolean = false
        private set
}
