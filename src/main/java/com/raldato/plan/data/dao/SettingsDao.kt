/*
 * Settings rows are read by exact id, or by id prefix through LIKE, where % or _ in the prefix act
 * as wildcards and ASCII case is ignored. Insert replaces on key clash.
 */
package com.raldato.plan.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

import com.raldato.plan.data.bean.Settings

@Dao
interface SettingsDao {

    @Query("select * from settings where id = :id limit 1")
    fun loadSetting(id: String): Settings?

    @Query("select * from settings where id like :perKey || '%' ")
    fun loadPrefixKey(perKey: String): List<Settings>

    @Insert(onConflict = REPLACE)
    fun insert(entity: Settings)

}
