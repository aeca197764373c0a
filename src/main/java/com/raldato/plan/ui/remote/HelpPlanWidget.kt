/*
 * Fills the help-plan widget layout with its text from a string resource and pushes the result to
 * the widget with the given id.
 */
package com.raldato.plan.ui.remote

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews

import com.raldato.plan.R

fun updateAppWidget(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {
    // 设置远程widget的视图
    val widgetText = context.getString(R.string.appwidget_text)
    // `RemoteViews` are addressed by package name so the host process can inflate this layout.
    val views = RemoteViews(context.packageName, R.layout.remote_help_plan_widget).apply {
        setTextViewText(R.id.appwidget_text, widgetText)
    }

    // 更新appWidget
    appWidgetManager.updateAppWidget(appWidgetId, views)
}
