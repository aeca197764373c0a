/*
 * Room entity for the UserInfo table that is also passed between Android components as a
 * Parcelable. Instances come from an account UserInfoEntity through the secondary constructor or
 * from a Parcel through CREATOR. updateFromUserInfoEntity later refreshes only nickname and
 * avatar, and skips any source value that is null.
 */
package com.raldato.plan.data.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.effective.android.service.account.UserInfoEntity

@Entity(tableName = "UserInfo")
class UserInfo() : Parcelable {
  @NonNull @PrimaryKey lateinit var userId: String
  var nickname: String = ""
  var alias_in_plan: String? = null//计划中的用户姓名
  var avatar: String? = null
  var birthday: String? = null
  var phone: String? = null
  var sex: Int = 0
  var state: Int = 0
  var alias_in_group: String? = null//群组中的用户姓名
  var vip: Int = 0
  var vipdate: Long = 0

  /**
   * A vip value of 1 or 2 counts as VIP; the default 0 and any other value do not.
   */
  fun isVip(): Boolean {
    return vip == 1 || vip == 2
  }

  fun updateFromUserInfoEntity(userInfoEntity: UserInfoEntity) {
    userInfoEntity.nickname?.let {
      nickname = it
    }
    userInfoEntity.img?.let { avatar = it }
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * The write order must match the read order in the Parcel constructor exactly, or every later
   * field is read from the wrong slot.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(userId)
    parcel.writeString(nickname)
    parcel.writeString(alias_in_plan)
    parcel.writeString(avatar)
    parcel.writeString(birthday)
    parcel.writeString(phone)
    parcel.writeInt(sex)
    parcel.writeInt(state)
    parcel.writeString(alias_in_group)
    parcel.writeInt(vip)
    parcel.writeLong(vipdate)
  }

  /**
   * 直接写的Paracelable
   */
  constructor(parcel: Parcel) : this() {
    // A null string here becomes "" for userId, nickname and both aliases, so a null alias comes
    // back as an empty string, while avatar, birthday and phone stay null.
    userId = parcel.readString() ?: ""
    nickname = parcel.readString() ?: ""
    alias_in_plan = parcel.readString() ?: ""
    avatar = parcel.readString()
    birthday = parcel.readString()
    phone = parcel.readString()
    sex = parcel.readInt()
    state = parcel.readInt()
    alias_in_group = parcel.readString() ?: ""
    vip = parcel.readInt()
    vipdate = parcel.readLong()
  }

  /**
   * A null entity gives userId, nickname and avatar "", and leaves every other field at its
   * default.
   */
  constructor(userInfoEntity: UserInfoEntity?) : this() {
    userId = userInfoEntity?.id ?: ""
    nickname = userInfoEntity?.nickname ?: ""
    avatar = userInfoEntity?.img ?: ""
    birthday = userInfoEntity?.birthday
    // Only the string "1" maps to 1, so "2" or null gives 0.
    sex = if (userInfoEntity?.sex == "1") 1 else 0
    vipdate = userInfoEntity?.vipdate ?: 0
    vip = userInfoEntity?.vip ?: 0
    state = if (userInfoEntity?.state == "1") 1 else 0
  }

  companion object CREATOR : Parcelable.Creator<UserInfo> {
    override fun createFromParcel(parcel: Parcel): UserInfo {
      return UserInfo(parcel)
    }

    override fun newArray(size: Int): Array<UserInfo?> {
      return arrayOfNulls(size)
    }
  }
}
