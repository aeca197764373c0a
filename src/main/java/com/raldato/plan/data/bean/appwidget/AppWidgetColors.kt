/*
 * Room row for app_widget_colors: an Int id keys one ColorScheme, whose fields are stored as
 * embedded columns.
 */
package com.raldato.plan.data.bean.appwidget

import androidx.annotation.NonNull
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.raldato.plan.data.bean.ColorScheme

@Entity(tableName = "app_widget_colors")
class AppWidgetColors {

  @NonNull
  @PrimaryKey
  var id: Int? = null

  @Embedded
  var theme: ColorScheme? = null

}
