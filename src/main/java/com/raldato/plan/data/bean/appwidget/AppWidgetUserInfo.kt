/*
 * Room table app_widget_current_user_info: a user id as primary key with a string state column.
 */
package com.raldato.plan.data.bean.appwidget

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "app_widget_current_user_info")
class AppWidgetUserInfo {

  @NonNull
  @PrimaryKey
  @ColumnInfo(name = "id")
  var id: String? = null//用户ID
  @ColumnInfo(name = "state")
  var state: String? = null

}
