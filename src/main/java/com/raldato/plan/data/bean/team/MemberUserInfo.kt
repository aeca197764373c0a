/*
 * Serializable member record whose extra details live in member_attributes as a JSON string.
 * memberAttributes parses that string on each read, and setMemberAttributes replaces it with JSON
 * holding only a name.
 */
package com.raldato.plan.data.bean.team

import com.effective.android.base.util.GsonUtils
import com.google.gson.reflect.TypeToken
import java.io.Serializable

class MemberUserInfo : Serializable {
    var uid: String? = null
    var nickname: String? = null
    var img: String? = null
    var state: String? = null
    var vip: Int = 0
    var rank: Int = 0
    var accumulate_points: Int = 0
    var member_attributes: String? = null

    val memberAttributes get() = GsonUtils.getObj(member_attributes, MemberAttributes::class.java)

    fun setMemberAttributes(name: String) {
        member_attributes = createMemberAttributes(name)
    }

    /**
     * True only for state "1" or "2"; null or any other value means not a manager.
     */
    val isManager: Boolean get() {
        return state == "1" || state == "2"
    }

    companion object {
        /**
         * Gson type token for parsing a JSON list of members.
         */
        val LIST_TOKEN =
            object : TypeToken<List<MemberUserInfo>>() {}

        fun createMemberAttributes(name: String): String? {
            return GsonUtils.getJsonString(MemberAttributes().also { it.name = name })
        }
    }
}
