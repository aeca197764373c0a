/*
 * Supplies the rows of the team plan widget list. All factories share one companion list, data,
 * which refresh() fills from AppWidgetData.teamPlanList under a lock on data. onCreate calls
 * refresh(), and the provider's refresh path calls it before notifying the list. getViewAt builds
 * each row from that snapshot plus AppWidgetData's asset and check-in maps, waiting on Glide for
 * the icon. It attaches a fill-in intent for the provider's click template. A live-factory counter
 * clears the shared list when the last factory is destroyed.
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

import java.util.concurrent.ExecutionException

class TeamPlanViewsFactory(content: Context, intent: Intent?) : RemoteViewsService.RemoteViewsFactory {

    val context: Context
    val intent: Intent?

    private fun loadImageForListItem(context: Context, pathName: String, remoteViews: RemoteViews) {
        val size = DisplayUtils.dip2px(context, 10f)
        // get() blocks until the bitmap is ready or loading fails; an empty path from getViewAt
        // fails, and the row keeps the layout's icon.
        val future = Glide.with(context).asBitmap().load(pathName)
                .into(size, size)
        try {
            val bitmap = future.get() as Bitmap
            remoteViews.setImageViewBitmap(R.id.iv_icon, bitmap)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }
    }

    override fun getCount(): Int {
        // Locks the same list that refresh() replaces.
        return synchronized(data) { data.size }
    }

    override fun getItemId(position: Int): Long {
        // The id is simply the row position.
        return position.toLong()
    }

    override fun getLoadingView(): RemoteViews? {
        // Null lets the list use its default loading view.
        return null
    }

    override fun getViewAt(position: Int): RemoteViews {

        val remoteViews = RemoteViews(context.packageName, com.raldato.plan.R.layout.help_plan_remote_list_item_layout)

        // The bounds check runs under the lock because the list can shrink between getCount and
        // getViewAt; out of range yields a row with only the layout.
        val planInfo = synchronized(data) {
            if (position < 0 || position >= data.size) null else data[position]
        } ?: return remoteViews
        remoteViews.setTextViewText(R.id.tv_title, planInfo.title)

        // A plan with no cached asset gets an empty url and keeps the layout's icon.
        val asset = AppWidgetData.assetMap[planInfo.assetId?.toInt()]
        loadImageForListItem(context, asset?.url ?: "", remoteViews)
        // Plans without a statistics row show 0 days.
        val checkInNum = AppWidgetData.planStateMap[planInfo.planId] ?: 0
        remoteViews.setTextViewText(com.raldato.plan.R.id.tv_day_end, context.getString(com.raldato.plan.R.string.persist_for_d_days, checkInNum))

        // Other plan types leave iv_type as the layout defines it.
        when (planInfo.type) {
            PlanUtils.TYPE_PERSONAL -> {
                remoteViews.setViewVisibility(com.raldato.plan.R.id.iv_type, View.GONE)
            }
            PlanUtils.TYPE_SUPERVISE -> {
                remoteViews.setViewVisibility(com.raldato.plan.R.id.iv_type, View.VISIBLE)
                remoteViews.setImageViewResource(com.raldato.plan.R.id.iv_type, com.raldato.plan.R.drawable.ic_lover)
            }
            PlanUtils.TYPE_SHARED -> {
                remoteViews.setViewVisibility(com.raldato.plan.R.id.iv_type, View.VISIBLE)
                remoteViews.setImageViewResource(com.raldato.plan.R.id.iv_type, com.raldato.plan.R.drawable.ic_plan_type_share)
            }
        }

        // Merged into the provider's template, so SplashActivity receives planId and the position.
        val fillIntent = Intent()
        fillIntent.putExtra("planId", planInfo.planId)
        fillIntent.putExtra("COLLECTION_VIEW_EXYRA", position)
        remoteViews.setOnClickFillInIntent(com.raldato.plan.R.id.item, fillIntent)

        return remoteViews
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Counts this factory as live and snapshots the current cache.
     */
    override fun onCreate() {
        liveFactories++
        refresh()
    }

    /**
     * Nothing reloads here; the ACTION_REFRESH path calls refresh() before
     * notifyAppWidgetViewDataChanged.
     */
    override fun onDataSetChanged() {

    }

    override fun onDestroy() {
        // Clamped at 0 below so extra destroys cannot drive the count negative.
        liveFactories--
        if (liveFactories <= 0) {
            liveFactories = 0
            synchronized(data) { data.clear() }
        }
    }

    companion object {

        var count = 0

        /** Factories created and not yet destroyed; the last one to be destroyed clears data. */
        var liveFactories = 0

        /**
         * One list shared by every factory and widget; it also serves as the lock for its own
         * reads and writes.
         */
        val data = mutableListOf<PlanInfo>()

        /**
         * Replaces the whole shared list with a copy of AppWidgetData.teamPlanList.
         */
        fun refresh() {
            synchronized(data) {
                data.clear()
                data.addAll(AppWidgetData.teamPlanList)
            }
        }
    }

    init {
        this.context = content
        this.intent = intent
    }

}
