/*
 * Holds one user's profile as nullable strings plus a VIP level and date, and builds either an
 * empty profile or a fixed guest profile.
 */
package com.effective.android.service.account

class UserInfoEntity {
    var nickname: String? = null
    var birthday: String? = null
    var img: String? = null
    var sex: String? = null
    var id: String? = null
    var state: String? = null

    // 手机号
    var phone: String? = null
    var vip: Int = 0
    var vipdate: Long = 0

    /**
     * Joins every field into one text line as name=value pairs, mostly separated by semicolons.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("nickname=").append(nickname)
        sb.append(";birthday=").append(birthday)
        sb.append(";img=").append(img)
        sb.append(";sex=").append(sex)
        sb.append(";id=").append(id)
        sb.append(";state=").append(state)
        sb.append(";phone=").append(phone)
        sb.append("vip=").append(vip)
        sb.append(" vipdate=").append(vipdate)
        return sb.toString()
    }

    companion object {
        const val VISITOR_UID = "0"
        const val VISITOR_NAME = "Guest"
        const val VISITOR_AVATAR =
            "http://cdn.example/avatar/visitor.png"

        fun createEmpty(): UserInfoEntity {
            return UserInfoEntity()
        }

        /**
         * Gives a guest profile whose id, nickname and avatar come from the constants above; every
         * other field keeps its default null or zero.
         */
        fun createVisitor(): UserInfoEntity {
            val visitor = UserInfoEntity()
            visitor.id = VISITOR_UID
            visitor.nickname = VISITOR_NAME
            visitor.img = VISITOR_AVATAR
            return visitor
        }
    }
}
