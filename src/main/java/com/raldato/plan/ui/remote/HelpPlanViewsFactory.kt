/*
 * Supplies the rows of a widget's list from a snapshot of AppWidgetData.planList that every
 * factory instance shares. onCreate counts the factory and reloads the snapshot. getCount and
 * getViewAt read the snapshot under a lock on the list, and onDestroy empties it once the count
 * drops to zero. Each row shows a title, an icon that Glide loads synchronously, a day count from
 * planStateMap and a type badge, plus click extras naming the plan and its position.
 */
package com.raldato.plan.ui.remote

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.appwidget.AppWidgetData
import com.raldato.plan.R
import com.raldato.plan.utils.PlanUtils
import com.bumptech.glide.Glide
import com.effective.android.base.util.DisplayUtils
import com.effective.android.base.util.LogUtils
import java.util.concurrent.ExecutionException

class HelpPlanViewsFactory(val context: Context, val intent: Intent?) :
    RemoteViewsService.RemoteViewsFactory {
    companion object {
        /**
         * Shared by every factory instance. onCreate reloads it, the last live onDestroy clears it, and
         * refresh() replaces its contents with AppWidgetData.planList.
         */
        val data = mutableListOf<PlanInfo>()
        /** Factories created and not yet destroyed. */
        var liveFactories = 0
        /**
         * Clear and refill happen under one lock, so getCount and getViewAt never see a
         * half-cleared list.
         */
        fun refresh() {
            synchronized(data) {
                data.clear()
                data.addAll(AppWidgetData.planList)
            }
        }
    }

    /**
     * This is 0 when the extra is absent and null when the intent is null; it is used only in the
     * onCreate log.
     */
    val appWidgetIds = intent?.getIntExtra("appwidgetId", 0)

    override fun onCreate() {
        // The count goes up before refresh, so a destroy of another factory in between cannot
        // clear data this one just loaded.
        liveFactories++
        refresh()
        LogUtils.d("HelpPlanViewsFactory(${hashCode()})", "appwidgetId ($appWidgetIds)")
    }

    override fun onDataSetChanged() {
    }

    override fun onDestroy() {
        liveFactories--
        if (liveFactories <= 0) {
            // This clamps the count so extra onDestroy calls cannot leave it negative; the list is
            // emptied only when no factory remains.
            liveFactories = 0
            synchronized(data) { data.clear() }
        }
    }

    override fun getCount(): Int {
        return synchronized(data) { data.size }
    }

    override fun getViewAt(position: Int): RemoteViews {
        val remoteViews =
            RemoteViews(context.packageName, com.raldato.plan.R.layout.help_plan_remote_list_item_layout)
        // If the list shrinks between getCount and this call, getOrNull returns null and an
        // unfilled row comes back instead of an exception.
        val plan = synchronized(data) { data.getOrNull(position) }
        if (plan != null) {
            //标题
            remoteViews.setTextViewText(R.id.tv_title, plan.title)
            //图标
            val asset = AppWidgetData.assetMap[plan.assetId?.toInt()]
            // A missing asset or url hands Glide an empty string to load.
            loadImageForListItem(context, asset?.url ?: "", remoteViews)
            //天数进度
            val deadline: Int = AppWidgetData.planStateMap[plan.planId] ?: 0
            remoteViews.setTextViewText(
                com.raldato.plan.R.id.tv_day_end,
                context.getString(com.raldato.plan.R.string.persist_for_d_days, deadline)
            )
            // 类型
            when (plan.type) {
                // Any other type leaves iv_plan_type as the layout defines it.
                PlanUtils.TYPE_PERSONAL -> {
                    remoteViews.setViewVisibility(com.raldato.plan.R.id.iv_plan_type, View.GONE)
                }
                PlanUtils.TYPE_SUPERVISE -> {
                    remoteViews.setViewVisibility(com.raldato.plan.R.id.iv_plan_type, View.VISIBLE)
                    remoteViews.setImageViewResource(com.raldato.plan.R.id.iv_plan_type, com.raldato.plan.R.drawable.ic_lover)
                }
                PlanUtils.TYPE_SHARED -> {
                    remoteViews.setViewVisibility(com.raldato.plan.R.id.iv_plan_type, View.VISIBLE)
                    remoteViews.setImageViewResource(com.raldato.plan.R.id.iv_plan_type, com.raldato.plan.R.drawable.ic_plan_type_share)
                }
            }
            //fillItem
            val fillInIntent = Intent().apply {
                //传递信息
                putExtra("planId", plan.planId)
                // These extras go on the click of R.id.item for this row.
                putExtra("COLLECTION_VIEW_EXYRA", position)
            }
            remoteViews.setOnClickFillInIntent(com.raldato.plan.R.id.item, fillInIntent)
        }
        return remoteViews
    }

    override fun getLoadingView(): RemoteViews? {
        // Null makes the host use its default loading view.
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions, so the stable ids reported below follow the slot, not the plan.
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    private fun loadImageForListItem(context: Context, pathName: String, remoteViews: RemoteViews) {
        // Both sides of the requested bitmap use the pixel size that dip2px derives from 10dp.
        val size = DisplayUtils.dip2px(context, 10f)
        val future = Glide.with(context)
            .asBitmap()
            .load(pathName)
            .into(size, size)

        try {
            // get() blocks until Glide finishes. On interruption or a load failure, the trace is
            // printed and iv_icon keeps its layout default.
            val bitmap = future.get() as Bitmap
            remoteViews.setImageViewBitmap(R.id.iv_icon, bitmap)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }
    }
}
