/*
 * Reads, saves and deletes record drafts: load returns only the first row for planId or null,
 * insert replaces on key clash and returns the row id, and delete goes by key.
 */
package com.raldato.plan.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

import com.raldato.plan.data.bean.RecordDraft

/**
 * 加载草稿
 * 保存草稿
 */
@Dao
interface RecordDraftDao {


    @Query("select * from RecordDraft where planId = :planId limit 1")
    fun load(planId: String): RecordDraft?

    @Insert(onConflict = REPLACE)
    fun insert(draft: RecordDraft):Long

    @Delete
    fun delete(draft: RecordDraft)

}
