/*
 * Drives a home-screen widget that lists team plans. Refresh broadcasts and system update requests
 * both go through loadData. It reads the user, team plans, statistics, assets and colors from the
 * widget database off the main thread. It then refills the shared AppWidgetData caches under a
 * lock on AppWidgetData.planList and runs a callback on the main thread. For a refresh, that
 * callback copies the cache into TeamPlanViewsFactory.data, tells the list to reload and rebuilds
 * each widget's RemoteViews through updateAppWidget. updateAppWidget wires the list to
 * TeamPlanService, item clicks to SplashActivity and the refresh button back to this provider's
 * ACTION_REFRESH.
 */
package com.raldato.plan.ui.remote

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.RemoteViews

import androidx.annotation.WorkerThread

import com.raldato.plan.R
import com.raldato.plan.data.Databases
import com.raldato.plan.data.bean.PlanStatistics
import com.raldato.plan.data.bean.appwidget.AppWidgetAssets
import com.raldato.plan.data.bean.appwidget.AppWidgetColors
import com.raldato.plan.data.bean.appwidget.AppWidgetData
import com.raldato.plan.data.bean.appwidget.AppWidgetPlanInfo
import com.raldato.plan.data.bean.appwidget.AppWidgetPlanStatistics
import com.raldato.plan.ui.activity.SplashActivity
import com.raldato.plan.utils.SchemeUtils
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.PendingIntentUtils

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function4

import java.util.Calendar

class TeamPlanProvider : AppWidgetProvider() {

    /**
     * Subscription of the latest loadData call on this provider instance; a new load disposes it
     * if still active, so an older query cannot run its callback after a newer one starts.
     */
    var updateDisposable: Disposable? = null
    /**
     * Opened lazily by the first loadData call and reused by later loads on the same instance.
     */
    var appWidgetDataBase: Databases.AppWidgetDataBase? = null

    /**
     * Decides whether a plan belongs in today's list. A weekly plan with frequency 3 and
     * checkInTimeOfWeek 2 gives 3 > 2, so it is shown. At 3 check-ins it is shown only if the last
     * clock-in is today or outside the current week. With showDone false, a plan clocked in today
     * is hidden before any frequency check.
     */
    fun filterShowToday(plan: AppWidgetPlanInfo, planStatisticsMap: Map<String, AppWidgetPlanStatistics>, showDone: Boolean): Boolean {
        var result: Boolean
        // planId!! throws on a null id; a plan with no statistics row gets a fresh PlanStatistics
        // instead.
        var planStatistics: PlanStatistics? = planStatisticsMap.get(plan.planId!!)
        if (planStatistics == null) {
            planStatistics = PlanStatistics()
        }
        val nowTime = System.currentTimeMillis()
        if (!showDone && DateUtils.isToday(planStatistics.lastClockInTime)) {
            result = false
            return result
        }
        // frequency type 1: weekly, 2: monthly
        when (plan.frequencyType) {
            1 -> result = if (plan.frequency > planStatistics.checkInTimeOfWeek) {
                true
            } else {
                // Once the weekly quota is met, the plan stays visible only if it was clocked in
                // today or its last clock-in lies outside the current week.
                DateUtils.isSameDay(nowTime, planStatistics.lastClockInTime) || !DateUtils.isSameWeek(nowTime, planStatistics.lastClockInTime)
            }
            2 -> result = if (plan.frequency > planStatistics.checkInTimeOfMonth) {
                true
            } else {
                // Same rule as the weekly case, but measured against the current month.
                DateUtils.isSameDay(nowTime, planStatistics.lastClockInTime) || !DateUtils.isSameMonth(nowTime, planStatistics.lastClockInTime)
            }
            else -> {
                // Plans of any other frequency type are always shown.
                result = true
            }
        }
        return result
    }

    /**
     * Explicit intent to SplashActivity that carries the widget action under the "appWidgetAction"
     * extra; updateAppWidget uses it as the list click template.
     */
    fun getLauchIntent(context: Context, action: String): Intent {
        val reclickIntent = Intent(context, SplashActivity::class.java)
        reclickIntent.putExtra("appWidgetAction", action)
        return reclickIntent
    }

    /**
     * Rebuilds the AppWidgetData caches from the database, then runs runnable on the main thread.
     * A logged-out user clears the team plan list and still runs runnable; any other error is only
     * logged, and runnable is skipped.
     */
    @WorkerThread
    fun loadData(context: Context, runnable: Runnable) {
        if (appWidgetDataBase == null) {
            appWidgetDataBase = Databases.AppWidgetDataBase(context)
            appWidgetDataBase?.open()
        }
        // The cast throws if the database is null or not an AppWidgetRoom.
        val appWidgetDao = (appWidgetDataBase?.database as Databases.AppWidgetDataBase.AppWidgetRoom).appWidgetDao()
        if (updateDisposable?.isDisposed == false) {
            updateDisposable?.dispose()
        }
        // Each emission of loadUserInfo goes through the chain, so runnable runs once per
        // successful emission while the subscription lives.
        updateDisposable = appWidgetDao.loadUserInfo()
                .flatMap { users ->
                    if (users.isNotEmpty()) {
                        // Only the first user row is considered.
                        val user = users.first()
                        LogUtils.e(TAG, "user: id(" + user.id + ") state(" + user.state + ")")
                        // Logged in means a non-empty id and state "1"; anything else falls
                        // through to the throw below.
                        if (!TextUtils.isEmpty(user.id) && TextUtils.equals(user.state, "1")) {
                            val calendar = Calendar.getInstance()
                            val week = calendar.get(Calendar.DAY_OF_WEEK)
                            // zip pairs the nth emissions of the four queries. The combiner
                            // refills the caches and returns whether teamPlanList is non-empty;
                            // the subscriber ignores that Boolean.
                            return@flatMap Flowable.zip(appWidgetDao.loadTeamPlans(), appWidgetDao.loadAllStatistics(),
                                    appWidgetDao.loadAssets(),
                                    appWidgetDao.loadColors(),
                                    Function4<List<AppWidgetPlanInfo>, List<AppWidgetPlanStatistics>, List<AppWidgetAssets>, List<AppWidgetColors>, Boolean>
                                    { list, statistics, appWidgetAssetsList, appWidgetColorList ->
                                        LogUtils.e(TAG, "planList: size(" + list.size + "," + statistics.size + ")")
                                        // Writers of the widget caches lock on
                                        // AppWidgetData.planList, as the logout path below also
                                        // does.
                                        synchronized(AppWidgetData.planList) {
                                        AppWidgetData.planStateMap.clear()
                                        statistics.forEach {
                                            // Maps planId to check-in count for the factory's
                                            // "persist for %d days" text; a null planId throws a
                                            // NullPointerException, which the error handler only
                                            // logs.
                                            AppWidgetData.planStateMap[it.planId!!] = it.checkInNum
                                        }
                                        AppWidgetData.teamPlanList.clear()
                                        val planStatisticsMap = statistics.associateBy { it.planId!! }
                                        AppWidgetData.teamPlanList.addAll(list)
                                        LogUtils.e(TAG, "AppWidgetData.teamPlanList.size: " + AppWidgetData.teamPlanList.size)
                                        AppWidgetData.assetMap.clear()
                                        appWidgetAssetsList.forEach {
                                            // Rows with a null id or asset are skipped rather than
                                            // stored.
                                            if (it.id != null && it.asset != null) {
                                                AppWidgetData.assetMap[it.id!!] = it.asset!!
                                            }
                                        }
                                        AppWidgetData.colorMap.clear()
                                        appWidgetColorList.forEach {
                                            // Same null filtering for colors.
                                            if (it.id != null && it.theme != null) {
                                                AppWidgetData.colorMap[it.id!!] = it.theme!!
                                            }
                                        }
                                        AppWidgetData.teamPlanList.isNotEmpty()
                                        }
                                    })
                        }
                    }
                    // Turns the missing or logged-out user into onError, which ends the stream;
                    // the error handler singles out IllegalArgumentException.
                    throw IllegalArgumentException("user is logout")
                }.compose(RxSchedulers.flowableIoToMain())
                .subscribe({ runnable.run() }, {
                    LogUtils.e(TAG, it.message.toString())
                    // Only IllegalArgumentException empties the list and still runs runnable, so
                    // the widget shows an empty list; other errors keep the previous cache and
                    // views.
                    if (it is IllegalArgumentException) {
                        synchronized(AppWidgetData.planList) { AppWidgetData.teamPlanList.clear() }
                        runnable.run()
                    }
                })
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
    }

    override fun onDisabled(context: Context) {
        super.onEnabled(context)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
    }

    /**
     * Custom actions are handled first, then super.onReceive dispatches standard widget broadcasts
     * to onUpdate and the other callbacks.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        LogUtils.d("$TAG(${hashCode()})", "onReceive action($action)")
        if (action != null) {
            when (action) {
                ACTION_REFRESH
                -> {
                    LogUtils.d("$TAG(${hashCode()})", "match action($ACTION_REFRESH)")
                    // context!! throws if the broadcast arrives with a null context.
                    loadData(context!!, Runnable {
                        val appWidgetManager = AppWidgetManager.getInstance(context)
                        val provider = ComponentName(context, TeamPlanProvider::class.java)
                        // Copying the cache into the factory's list must come before the notify,
                        // so the reload reads the new plans.
                        TeamPlanViewsFactory.refresh()
                        // The notify makes the list adapter reload its rows, then each widget's
                        // views are rebuilt.
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(provider), R.id.list_view)
                        appWidgetManager.getAppWidgetIds(provider).forEach { updateAppWidget(context, appWidgetManager, it) }
                    })
                }
                ACTION_ADD_PLAN
                -> {
                    try {
                        val clickIntent = Intent()
                        clickIntent.data = Uri.parse(SchemeUtils.makeAddPlanPageScheme())
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                        // receiver's non-activity context; a scheme no activity handles throws and
                        // is caught below.
                        clickIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context?.startActivity(clickIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                AppWidgetManager.ACTION_APPWIDGET_UPDATE
                -> {
                    try {
                        // Update broadcasts tagged with type RecentPlanProvider return before
                        // super.onReceive, so onUpdate does not run for them.
                        val widgetType = intent!!.getStringExtra("type")
                        if (TextUtils.equals(widgetType, RecentPlanProvider::class.java.simpleName)) {
                            LogUtils.d("$TAG(${hashCode()})", "match RecentPlanProvider update action")
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                ACTION_COLLECTION_VIEW
                -> {
                    val planId = intent!!.getStringExtra("planId")
                    val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                            AppWidgetManager.INVALID_APPWIDGET_ID)
                    try {
                        val clickIntent = Intent()
                        // A missing planId throws inside the try, so it only prints a stack trace.
                        clickIntent.data = Uri.parse(SchemeUtils.makePlanDetailPageScheme(planId!!))
                        clickIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context?.startActivity(clickIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // Reached for every action except the early return above.
        super.onReceive(context, intent)
    }

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
    }

    /**
     * One load for all widget ids. The runnable builds views for each id.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // One load serves all ids; the ids are captured now and updated in the callback once the
        // caches are filled.
        val N = appWidgetIds.size
        loadData(context, Runnable {
            for (i in 0 until N) {
                updateAppWidget(context, appWidgetManager, appWidgetIds[i])
            }
        })
    }

    private fun refreshWidget(context: Context, refreshList: Boolean) {
        val widgetManager = AppWidgetManager.getInstance(context)
        val updateViews = ComponentName(context, TeamPlanProvider::class.java)
        val newViews = RemoteViews(context.packageName,
                R.layout.team_plan_remote_widget_layout)
        widgetManager.updateAppWidget(updateViews, newViews)
        if (refreshList) {
            widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(updateViews), R.id.list_view)
        }
    }

    private fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {

        // A fresh RemoteViews replaces the widget's whole view, so the adapter and every click
        // intent must be set again each time.
        val views = RemoteViews(context.packageName, R.layout.team_plan_remote_widget_layout)

        // List rows come from TeamPlanService, which creates a TeamPlanViewsFactory.
        views.setRemoteAdapter(R.id.list_view, Intent(context, TeamPlanService::class.java))

        val reclickIntent = getLauchIntent(context, ACTION_COLLECTION_VIEW)
        // PendingIntent identity ignores extras, so with request code 0 every widget shares this
        // template; per-row data comes from the fill-in intents in getViewAt.
        val clickIntentTemplate = PendingIntent.getActivity(context, 0, reclickIntent, PendingIntentUtils.flagUpdateCurrent())

        views.setPendingIntentTemplate(R.id.list_view, clickIntentTemplate)

        val refreshIntent = Intent(context, TeamPlanProvider::class.java)
        refreshIntent.action = ACTION_REFRESH
        // Explicit broadcast back to this provider; onReceive routes ACTION_REFRESH to loadData.
        val refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntentUtils.flagUpdateCurrent())
        views.setOnClickPendingIntent(R.id.refresh, refreshPendingIntent)

        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    /**
     * ACTION_COLLECTION_VIEW is also the "appWidgetAction" extra on the SplashActivity click
     * template.
     */
    companion object {
        const val TAG = "TeamPlanProvider"

        const val ACTION_ADD_PLAN = "com.raldato.plan.appwidget.ADD_PLAN"
        const val ACTION_COLLECTION_VIEW = "com.raldato.plan.appwidget.COLLECTION_VIEW_ACTION"
        const val ACTION_REFRESH = "com.raldato.plan.appwidget.REFRESH_ACTION"
    }
}
