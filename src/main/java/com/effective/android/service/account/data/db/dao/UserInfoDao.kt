/*
 * Blocking Room access to friend_user_info: it reads all cached friend rows, or writes or removes
 * one entity, which is matched by its id primary key.
 */
package com.effective.android.service.account.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.effective.android.service.account.data.db.entity.FriendUserInfoEntity

@Dao
interface UserInfoDao {
    /**
     * The rows come back in no set order, and the list is empty when the table is.
     */
    @Query("select * from friend_user_info")
    fun getAll(): List<FriendUserInfoEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(userInfoEntity: FriendUserInfoEntity)

    @Update
    fun update(userInfoEntity: FriendUserInfoEntity)

    @Delete
    fun delete(userInfoEntity: FriendUserInfoEntity)
}
