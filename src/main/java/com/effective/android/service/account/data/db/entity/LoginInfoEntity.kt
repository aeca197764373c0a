/*
 * Room row for the signed-in account in login_info. It holds the profile copied from
 * UserInfoEntity plus the token, the login state and the vip fields added by MIGRATION_1_2.
 * fromUserInfo builds it from a user and a token, and toUserInfo converts back without the token
 * or updateTime.
 */
package com.effective.android.service.account.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.effective.android.service.account.UserInfoEntity
import kotlin.jvm.JvmStatic

@Entity(tableName = "login_info")
class LoginInfoEntity {

    @ColumnInfo(name = "updateTime")
    var updateTime: Long = 0

    /**
     * The defaults of 0 here and on vipdate match the SQL defaults in MIGRATION_1_2.
     */
    @ColumnInfo(name = "vip")
    var vip: Int = 0

    @ColumnInfo(name = "vipdate")
    var vipdate: Long = 0

    @ColumnInfo(name = "img")
    var img = ""

    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: String = ""

    @ColumnInfo(name = "nickname")
    var nickname = ""

    @ColumnInfo(name = "token")
    var token: String = ""

    /**
     * Only "1" counts as logged in (see isLogin); the default "0" and any other value mean logged
     * out.
     */
    @ColumnInfo(name = "state")
    var state: String = "0"

    @ColumnInfo(name = "sex")
    var sex: String = "0"

    @ColumnInfo(name = "birthday")
    var birthday: String = ""

    @ColumnInfo(name = "phone")
    var phone: String = ""

    /**
     * This is an exact string match, so " 1" or "true" return false.
     */
    fun isLogin(): Boolean {
        return "1" == state
    }

    companion object {
        @JvmStatic
        fun fromUserInfo(userInfoEntity: UserInfoEntity?, token: String?): LoginInfoEntity {
            val entity = LoginInfoEntity()
            // With a null user, even a given token is dropped and the defaults are returned.
            if (userInfoEntity != null) {
                entity.img = userInfoEntity.img ?: ""
                entity.id = userInfoEntity.id ?: ""
                entity.nickname = userInfoEntity.nickname ?: ""
                entity.birthday = userInfoEntity.birthday ?: ""
                // A null state falls back to "0", logged out, while the other strings fall back to
                // "".
                entity.state = userInfoEntity.state ?: "0"
                entity.sex = userInfoEntity.sex ?: ""
                // The token is kept only on this entity, because toUserInfo does not carry it
                // back.
                entity.token = token ?: ""
                entity.updateTime = System.currentTimeMillis()
                entity.phone = userInfoEntity.phone ?: ""
                entity.vip = userInfoEntity.vip
                entity.vipdate = userInfoEntity.vipdate
            }
            return entity
        }
    }

    fun toUserInfo(): UserInfoEntity {
        val userInfoEntity = UserInfoEntity()
        userInfoEntity.img = img
        userInfoEntity.id = id
        userInfoEntity.nickname = nickname
        userInfoEntity.state = state
        userInfoEntity.birthday = birthday
        userInfoEntity.sex = sex
        userInfoEntity.phone = phone
        userInfoEntity.vip = vip
        userInfoEntity.vipdate = vipdate
        return userInfoEntity
    }
}
