/*
 * Room row for app_widget_assets: an Int id keys one PlanAsset, whose fields are stored as
 * embedded columns.
 */
package com.raldato.plan.data.bean.appwidget

import androidx.annotation.NonNull
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.raldato.plan.data.bean.PlanAsset

@Entity(tableName = "app_widget_assets")
class AppWidgetAssets {

  @NonNull
  @PrimaryKey
  var id: Int? = null

  @Embedded
  var asset: PlanAsset? = null

}
