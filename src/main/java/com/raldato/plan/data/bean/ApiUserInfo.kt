/*
 * Maps a user profile from the API to a UserInfo and supplies a Gson type token for lists of
 * users.
 */
package com.raldato.plan.data.bean

import com.google.gson.reflect.TypeToken

class ApiUserInfo {
    lateinit var nickname : String
    var sex : Int = 0
    lateinit var id : String
    var img : String? = null
        private set

    var openid : String? = null
    var logintype : Int = 0
    var phone : String? = null
    var state : Int = 0
    var create_device : String? = null
    var create_time : String? = null
    var alias_in_plan:  String? = null
    var alias_in_group: String? = null
    var vip: Int = 0
    var vipdate: Long = 0
    /**
     * nickname and id are lateinit, so this throws if either was never set; unlike
     * ApiExecutorUser.parse, null aliases stay null here.
     */
    fun parse(): UserInfo {
        // openid, logintype, create_device and create_time are not transferred to the UserInfo.
        val userInfo = UserInfo()
        userInfo.userId    = id
        userInfo.avatar    = img
        userInfo.nickname  = nickname
        userInfo.sex       = sex
        userInfo.state     = state
        userInfo.phone     = phone
        userInfo.alias_in_plan  = alias_in_plan
        userInfo.alias_in_group = alias_in_group
        userInfo.vip       = vip
        userInfo.vipdate   = vipdate
        return userInfo
    }
    companion object {
        val LIST_TOKEN = object: TypeToken<List<ApiUserInfo>>(){}
    }
}
