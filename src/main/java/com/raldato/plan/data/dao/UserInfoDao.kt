package com.raldato.plan.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

import com.raldato.plan.data.bean.UserInfo

@Dao
interface UserInfoDao {


    /**
     * Exact userId match, first row only; null when the user is not stored.
     */
    @Query("select * from UserInfo where userId = :uid limit 1")
    fun loadUser(uid: String): UserInfo?

    /**
     * An empty uidList returns no rows; unknown ids are simply absent from the result.
     */
    @Query("select * from UserInfo where userId in (:uidList)")
    fun loadUserList(uidList: List<String>): List<UserInfo>


    @Insert(onConflict = REPLACE)
    fun insertUser(userInfo: UserInfo)

    /**
     * REPLACE overwrites each user with the same primary key.
     */
    @Insert(onConflict = REPLACE)
    fun insertUser(userList: List<UserInfo>)
}
