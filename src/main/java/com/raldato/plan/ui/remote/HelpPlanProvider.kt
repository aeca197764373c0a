/*
 * Runs a home-screen widget that lists the plans due today and reacts to its own broadcasts.
 * onReceive handles the add-plan and list-item actions by starting pages from scheme URIs, and
 * handles refresh by reloading data and notifying the list. Update broadcasts whose type extra
 * names RecentPlanProvider are dropped before the base class can dispatch them. loadData reads the
 * user, plans, statistics, assets and colors from the widget database. It filters the plans with
 * filterShowToday, fills the shared AppWidgetData collections under a lock on planList, and then
 * runs the caller's callback, which onUpdate and the refresh path use to rebuild or notify the
 * views.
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
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.PendingIntentUtils
import com.effective.android.base.util.SharePreferencesUtil
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.Calendar

/**
 * Action matched in onReceive to open the add-plan page.
 */
const val ADD_PLAN_ACTION = "com.raldato.plan.appwidget.ADD_PLAN"
/**
 * Put into the launch intent's appWidgetAction extra for list-item clicks, and also matched in
 * onReceive.
 */
const val COLLECTION_VIEW_ACTION = "com.raldato.plan.appwidget.COLLECTION_VIEW_ACTION"
const val COLLECTION_VIEW_EXTRA = "COLLECTION_VIEW_EXYRA"
/**
 * Set on the broadcast bound to the refresh button, so a tap comes back to onReceive here.
 */
const val REFRESH_ACTION = "com.raldato.plan.appwidget.REFRESH_ACTION"

class HelpPlanProvider : AppWidgetProvider() {

    /**
     * The load currently in flight; loadData disposes it before starting another, so only the
     * newest load writes data and runs its callback.
     */
    var updateDisposable: Disposable? = null

    /**
     * Opened on the first loadData call and then reused by later calls on this provider instance.
     */
    var appWidgetDataBase: Databases.AppWidgetDataBase? = null

    /**
     * Every action except a RecentPlanProvider update falls through to super.onReceive, which
     * dispatches the standard widget callbacks such as onUpdate.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        LogUtils.d("HelpPlanProvider(${this.hashCode()})", "onReceive action(${action})")
        action?.also {
            when (action) {
                ADD_PLAN_ACTION -> {
                    try {
                        //打开添加计划页
                        val nowIntent = Intent()
                        // The intent has only a scheme URI and no component, so an activity is
                        // found by its intent filter.
                        nowIntent.data =Uri.parse(SchemeUtils.makeAddPlanPageScheme())
                        // Required because the receiving context is not an activity.
                        nowIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context?.startActivity(nowIntent)
                    } catch (e: Exception) {
                        // A failed start, such as no matching activity, is only printed and the
                        // broadcast continues to super.onReceive.
                        e.printStackTrace()
                    }

                }
                COLLECTION_VIEW_ACTION -> {
                    //点击列表条目跳转详情
                    val planId = intent?.getStringExtra("planId")
                    val appWidgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                    try {
                        val nowIntent = Intent()
                        // A missing planId extra makes planId!! throw; the catch below absorbs it
                        // and no page opens.
                        nowIntent.data =Uri.parse(SchemeUtils.makePlanDetailPageScheme(planId!!))
                        nowIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context?.startActivity(nowIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                REFRESH_ACTION -> {
                    LogUtils.d("HelpPlanProvider(${this.hashCode()})", "match action(${REFRESH_ACTION})")

                    // The callback runs once the load succeeds, or once it fails with a logged-out
                    // user and the shared data has been cleared.
                    loadData(context!!) {
                        val appWidgetManager = AppWidgetManager.getInstance(context)
                        val thisWidget = ComponentName(context, HelpPlanProvider::class.java)
                        HelpPlanViewsFactory.refresh()
                        // Notifies the list of every instance of this provider, not only the
                        // widget that was tapped.
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(thisWidget), R.id.list_view)

                        val packageName = context.packageName
                        val updateViews = RemoteViews(packageName, R.layout.help_plan_remote_widget_layout)
                        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), updateViews)
                    }
                }
                AppWidgetManager.ACTION_APPWIDGET_UPDATE -> {
                    //RecentPlanProvider 发出的更新不在此处理
                    try {
                        val extra = intent?.getStringExtra("type")
                        // TextUtils.equals accepts a null extra; on a match, the return skips
                        // super.onReceive, so onUpdate is not called for this broadcast.
                        if (TextUtils.equals(extra, RecentPlanProvider::class.java.simpleName)) {
                            LogUtils.d("HelpPlanProvider(${this.hashCode()})", "match RecentPlanProvider update action")
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
        super.onReceive(context, intent)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // One load for all widget ids; when it finishes, the views of each id are updated.
        loadData(context) {
            // Errors other than IllegalArgumentException never run this callback, so in that case
            // no id is updated.
            appWidgetIds.forEach { updateAppWidget(context, appWidgetManager, it) }
        }
    }

    private fun refreshWidget(context: Context, refreshList: Boolean) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val thisWidget = ComponentName(context, HelpPlanProvider::class.java)
        appWidgetManager.updateAppWidget(thisWidget, RemoteViews(context.packageName, R.layout.help_plan_remote_widget_layout))
        if (refreshList) {
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(thisWidget), R.id.list_view)
        }
    }

    /**
     * Builds a full RemoteViews for one id; updateAppWidget replaces that widget's views with it,
     * so the adapter, click template and refresh binding must all be set here.
     */
    private fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val packageName = context.packageName
        val views = RemoteViews(packageName, R.layout.help_plan_remote_widget_layout)

        //服务
        val intent = Intent(context, HelpPlanService::class.java)
        // The list rows come from the factory that HelpPlanService returns for this intent.
        views.setRemoteAdapter(R.id.list_view, intent)

        //启动
        val startIntent = getLauchIntent(context, COLLECTION_VIEW_ACTION)

        // Request code 0 is the same for every widget id, so all ids share one PendingIntent; each
        // row's fill-in intent is merged into this template when clicked.
        val pendingIntent = PendingIntent.getActivity(context, 0, startIntent, PendingIntentUtils.flagUpdateCurrent())
        views.setPendingIntentTemplate(R.id.list_view, pendingIntent)

        //绑定刷新点击事件
        val refresIntent = Intent(context, HelpPlanProvider::class.java)
        // An explicit broadcast back to this provider with REFRESH_ACTION set.
        val pendingRefreshIntent = PendingIntent.getBroadcast(context, 0, refresIntent.setAction(REFRESH_ACTION), PendingIntentUtils.flagUpdateCurrent())
        views.setOnClickPendingIntent(R.id.refresh, pendingRefreshIntent)

        appWidgetManager.updateAppWidget(appWidgetId, views)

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

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
    }

    /**
     * 重启
     */
    fun getLauchIntent(context: Context, action: String): Intent {
        val intent = Intent(context, SplashActivity::class.java)
        intent.putExtra("appWidgetAction", action)
        return intent
    }

    /**
     * 保存数据 AppWidgetData
     */
    @WorkerThread
    fun loadData(context: Context, runnable: Runnable) {
        if (appWidgetDataBase == null) {
            appWidgetDataBase = Databases.AppWidgetDataBase(context)
            appWidgetDataBase!!.open()
        }
        val database = appWidgetDataBase?.database as Databases.AppWidgetDataBase.AppWidgetRoom
        val appWidgetDao = database.appWidgetDao()
        // Disposing the older subscription keeps two loads from clearing and filling the shared
        // collections against each other.
        if (updateDisposable != null && !updateDisposable!!.isDisposed) {
            updateDisposable?.dispose()
        }
        updateDisposable = appWidgetDao.loadUserInfo().flatMap {
            // No stored user, an empty id, or a state other than "1" all throw. The error goes to
            // the error handler below, which clears the shared data and runs runnable so the
            // widget shows an empty list.
            if (it.isEmpty()) {
                throw IllegalArgumentException("user is logout")
            }
            val user = it.first()
            LogUtils.e("HelpPlanProvider", "user: id(${user.id}) state(${user.state})")
            if (TextUtils.isEmpty(user.id) || !TextUtils.equals(user.state, "1")) {
                throw IllegalArgumentException("user is logout")
            }
            //获取当前周几
            var whichDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
            // Calendar gives Sunday as 1 through Saturday as 7; Sunday maps to 6.
            if (whichDayOfWeek == 1) {
                whichDayOfWeek = 6
            } else {
                // Example: Wednesday is 4, which becomes 2, so value is 1 shl 2 = 4; Sunday gives
                // 1 shl 6 = 64.
                whichDayOfWeek -= 2 //周一为0，周日为6
            }
            // A mask with only today's bit set, passed to loadPersonPlans with the user id.
            val value = 1 shl whichDayOfWeek
            // zip waits for one emission from each of the five sources before combining them; the
            // Boolean it yields is not read by the success handler.
            return@flatMap Flowable.zip<List<AppWidgetPlanInfo>, List<AppWidgetPlanInfo>, List<AppWidgetPlanStatistics>, List<AppWidgetAssets>, List<AppWidgetColors>, Boolean>(appWidgetDao.loadPersonPlans(user.id!!, value),
                    appWidgetDao.loadSharePlans(),
                    appWidgetDao.loadAllStatistics(),
                    appWidgetDao.loadAssets(),
                    appWidgetDao.loadColors(),
                    io.reactivex.functions.Function5 { planList, shareList, planStatisticsList, assetList, colorList ->
                        LogUtils.e("HelpPlanProvider", "planList: size(${planList.size},${shareList.size})")
                        // The lock on planList guards all four shared collections; the error path
                        // clears them under the same lock.
                        synchronized(AppWidgetData.planList) {

                        AppWidgetData.planStateMap.clear()
                        for (planStatistics in planStatisticsList) {
                            // A null planId throws a NullPointerException here, and the error
                            // handler only logs it, so the callback does not run.
                            AppWidgetData.planStateMap[planStatistics.planId!!] = planStatistics.checkInNum
                        }

                        AppWidgetData.planList.clear()

                        // If two statistics share a planId, associateBy keeps the last one.
                        val planStatisticsMap = planStatisticsList.associateBy { it.planId!! }
                        // Done plans are shown unless this preference has been set to false.
                        val showDonePlan = SharePreferencesUtil.getBoolean(ContextProvider.getGlobalContext(), "plan_arrange_show_plan_done", true)

                        val decolatePlanSettingList = planList.filter {
                            filterShowToday(it, planStatisticsMap, showDonePlan)
                        }
                        // Personal plans are added first and shared plans after them, which sets
                        // the list order.
                        AppWidgetData.planList.addAll(decolatePlanSettingList)


                        val decolateShareList = shareList.filter {
                            filterShowToday(it, planStatisticsMap, showDonePlan)
                        }
                        AppWidgetData.planList.addAll(decolateShareList)
                        LogUtils.e("HelpPlanProvider", "AppWidgetData.planList.size: ${AppWidgetData.planList.size}")

                        AppWidgetData.assetMap.clear()
                        for (asset in assetList) {
                            // Entries with a null id or value are skipped rather than stored.
                            if (asset.id != null && asset.asset != null) {
                                AppWidgetData.assetMap[asset.id!!] = asset.asset!!
                            }
                        }
                        AppWidgetData.colorMap.clear()
                        for (color in colorList) {
                            if (color.id != null && color.theme != null) {
                                AppWidgetData.colorMap[color.id!!] = color.theme!!
                            }
                        }
                        AppWidgetData.planList.isNotEmpty()
                        }
                    })
        }.compose(RxSchedulers.flowableIoToMain()).subscribe({
            // Runs on any successful combine, whether or not the list ended up empty.
            runnable.run()
        }, {
            LogUtils.e("HelpPlanProvider", it.message.toString())
            // Only a logged-out user clears the data and runs the callback; any other error is
            // just logged and the widget keeps its previous data.
            if (it is IllegalArgumentException) {
                synchronized(AppWidgetData.planList) {
                    AppWidgetData.planStateMap.clear()
                    AppWidgetData.planList.clear()
                    AppWidgetData.assetMap.clear()
                    AppWidgetData.colorMap.clear()
                }
                runnable.run()
            }
        })
    }

    /**
     * 过滤基于今天Plan
     */
    fun filterShowToday(plan: AppWidgetPlanInfo,
                        planStatisticsMap: Map<String, AppWidgetPlanStatistics>,
                        showDone: Boolean): Boolean {
        // A plan with no statistics row is checked against a fresh PlanStatistics.
        val statistic = planStatisticsMap[plan.planId!!] ?: PlanStatistics()
        val now = System.currentTimeMillis()
        //判断已完成
        if (!showDone) {
            if (DateUtils.isToday(statistic.lastClockInTime)) {
                //上次完成的时间就是当天
                return false
            }
        }

        // Types 0 and any unknown type are always shown. Types 1 and 2 are shown while check-ins
        // this week or month are below frequency; after that, they are shown only if the last
        // clock-in is today or falls in another period.
        return when (plan.frequencyType) {
            0 -> {
                true
            }
            1 -> {
                // Example: frequency 3 and three check-ins this week with the last one yesterday
                // hides the plan; with the last one today, it stays listed.
                if (plan.frequency > statistic.checkInTimeOfWeek) {
                    true
                } else {
                    if (DateUtils.isSameDay(now, statistic.lastClockInTime)) {
                        true
                    } else {
                        if (!DateUtils.isSameWeek(now, statistic.lastClockInTime)) {
                            true
                        } else {
                            false
                        }
                    }
                }
            }
            2 -> {
                // Same rule as the weekly case, counted per calendar month.
                if (plan.frequency > statistic.checkInTimeOfMonth) {
                    true
                } else {
                    if (DateUtils.isSameDay(now, statistic.lastClockInTime)) {
                        true
                    } else {
                        if (!DateUtils.isSameMonth(now, statistic.lastClockInTime)) {
                            true
                        } else {
                            false
                        }
                    }
                }
            }
            else -> {
                true
            }
        }
    }
}
