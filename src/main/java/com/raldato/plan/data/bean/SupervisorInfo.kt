package com.raldato.plan.data.bean

import java.io.Serializable

/**
 * message is typed as List but defaults to a fresh mutable list for each instance.
 */
class SupervisorInfo(
    var uid : String? = null, // 监督者 uid
    var nickname : String? = null, // 监督者昵称
    var icon : String? = null, // 监督者头像
    var isfollow : Boolean = false, // 监督者是否被关注

    var botid : String? = null, // 微信机器人自己的 uid
    var wxuserid: String? = null,  // 微信机器人自己的 wxid

    var message : List<String> = mutableListOf()
) : Serializable
