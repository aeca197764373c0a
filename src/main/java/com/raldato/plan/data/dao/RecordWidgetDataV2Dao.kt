/*
 * Same widgetId lookup and replacing insert as RecordWidgetDataDao, for RecordWidgetDataV2 rows;
 * with several matches only the first is returned.
 */
package com.raldato.plan.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query

import com.raldato.plan.data.bean.RecordWidgetDataV2

/**
 * 记录小部件
 */
@Dao
interface RecordWidgetDataV2Dao {

    @Query("select * from RecordWidgetDataV2 where widgetId = :widgetId ")
    fun queryByWidgetId(widgetId: Int): RecordWidgetDataV2?

    @Insert(onConflict = REPLACE)
    fun insert(recordWidgetData: RecordWidgetDataV2)


}
