/*
 * Blocking Room access to login_info: read every row, or insert, update or delete one entity
 * matched by its id primary key.
 */
package com.effective.android.service.account.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.effective.android.service.account.data.db.entity.LoginInfoEntity

@Dao
interface LoginDao {
    @Query("select * from login_info")
    fun getAll(): List<LoginInfoEntity>

    /**
     * REPLACE removes any row with the same id first, so saving the same account again overwrites
     * it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(loginInfoEntity: LoginInfoEntity)

    @Update
    fun update(loginInfoEntity: LoginInfoEntity)

    @Delete
    fun delete(loginInfoEntity: LoginInfoEntity)
}
