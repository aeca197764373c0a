/*
 * Saves and reads widget data by integer widgetId: a missing id yields null, and a save with an
 * existing key replaces the stored row.
 */
package com.raldato.plan.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

import com.raldato.plan.data.bean.RecordWidgetData

@Dao
interface RecordWidgetDataDao {

    @Query("select * from RecordWidgetData where widgetId = :widgetId ")
    fun queryByWidgetId(widgetId: Int): RecordWidgetData?

    @Insert(onConflict = REPLACE)
    fun insert(recordWidgetData: RecordWidgetData)


}
