/*
 * Room row for one friend in friend_user_info, keyed by id. fromUserInfo copies a UserInfoEntity
 * in, mapping null strings to "" and stamping updateTime with the current time. toUserInfo copies
 * the profile fields back but leaves updateTime in the row only.
 */
package com.effective.android.service.account.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.effective.android.service.account.UserInfoEntity
import kotlin.jvm.JvmStatic

@Entity(tableName = "friend_user_info")
class FriendUserInfoEntity {

    @ColumnInfo(name = "updateTime")
    var updateTime: Long = 0

    @ColumnInfo(name = "img")
    var img: String = ""

    /**
     * fromUserInfo(null) leaves this empty, so all such rows share one key and overwrite each
     * other under REPLACE.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: String = ""

    @ColumnInfo(name = "nickname")
    var nickname: String = ""

    /**
     * "0" survives only when the whole input is null; a non-null input with a null sex stores "".
     */
    @ColumnInfo(name = "sex")
    var sex: String = "0"

    @ColumnInfo(name = "birthday")
    var birthday: String = ""

    @ColumnInfo(name = "phone")
    var phone: String = ""

    companion object {
        @JvmStatic
        fun fromUserInfo(userInfoEntity: UserInfoEntity?): FriendUserInfoEntity {
            val entity = FriendUserInfoEntity()
            // A null input returns all defaults, with updateTime left at 0.
            if (userInfoEntity != null) {
                entity.img = userInfoEntity.img ?: ""
                entity.id = userInfoEntity.id ?: ""
                entity.nickname = userInfoEntity.nickname ?: ""
                entity.birthday = userInfoEntity.birthday ?: ""
                entity.sex = userInfoEntity.sex ?: ""
                entity.updateTime = System.currentTimeMillis()
                entity.phone = userInfoEntity.phone ?: ""
            }
            return entity
        }
    }

    fun toUserInfo(): UserInfoEntity {
        val userInfoEntity = UserInfoEntity()
        userInfoEntity.img = img
        userInfoEntity.id = id
        userInfoEntity.nickname = nickname
        userInfoEntity.birthday = birthday
        userInfoEntity.sex = sex
        userInfoEntity.phone = phone
        return userInfoEntity
    }
}
