/*
 * Maps one plan executor record from the API into a UserInfo through parse().
 */
package com.raldato.plan.data.bean

class ApiExecutorUser {
    lateinit var uid: String
    lateinit var img: String
    var nickname: String? = null
    var alias_in_plan:  String? = null
    var alias_in_group: String? = null
    var requeststate: Int = 0
    var vip: Int = 0
    var vipdate: Long = 0
    /**
     * uid and img are lateinit, so calling this before both are set throws; null nickname and
     * aliases become empty strings, and requeststate is not carried over.
     */
    fun parse(): UserInfo {
        val userInfo = UserInfo()
        userInfo.userId    = uid
        userInfo.avatar    = img
        userInfo.nickname  = nickname ?: ""
        userInfo.alias_in_plan  = alias_in_plan  ?: ""
        userInfo.alias_in_group = alias_in_group ?: ""
        userInfo.vip       = vip
        userInfo.vipdate   = vipdate
        return userInfo
    }
}
