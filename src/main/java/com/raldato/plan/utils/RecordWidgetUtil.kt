/*
 * Binds a plan or circle target to a home-screen widget from RecentPlanProvider and refreshes that
 * widget. A widget counts as free when the repository has no RecordWidgetDataV2 row for its id.
 * setWidget first looks for a widget that already shows the target, then for a free one, and only
 * when neither exists asks the launcher to pin a new widget. The pin request carries a broadcast
 * with action ACTION_CREATE_APPWIDGET, and the receiver from createAppWidgetReceiver binds the
 * target when that broadcast arrives. Binding stores a row, then updateWidgetData fetches record
 * data in the background, stores it and broadcasts an update for that widget.
 */
package com.raldato.plan.utils

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.RecordWidgetDataV2
import com.raldato.plan.ui.remote.RecentPlanProvider
import com.raldato.plan.ui.remote.RemoteRecordWorker
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.PendingIntentUtils

import io.reactivex.schedulers.Schedulers

object RecordWidgetUtil {

    /**
     * These values are stored in RecordWidgetDataV2.type by setTargetForWidget. getTargetType can
     * return every one of them except TYPE_TEAM_CIRCLE.
     */
    const val TYPE_NORMAL = 0
    const val TYPE_PERSONAL_PLAN = 1
    const val TYPE_TEAM_CIRCLE = 2
    const val TYPE_SUPERVISE_PLAN = 3

    var mAppWidgetManager: AppWidgetManager?
    var recordProvider: ComponentName?

    var successCallback: PendingIntent? = null

    /**
     * Runs once, on first access to the object, with the application-wide context, so both fields
     * are set before any method runs.
     */
    init {
        val context = ContextProvider.globalContext
        mAppWidgetManager = AppWidgetManager.getInstance(context)
        recordProvider = ComponentName(context, RecentPlanProvider::class.java)
    }

    fun createWidget(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val isSupport = mAppWidgetManager?.isRequestPinAppWidgetSupported ?: false
            // The PendingIntent is built only once and kept in successCallback, so later pin
            // requests reuse the same broadcast.
            if (isSupport && successCallback == null) {
                val intent = Intent()
                intent.action = ACTION_CREATE_APPWIDGET
                successCallback =
                    PendingIntent.getBroadcast(
                        context,
                        0,
                        intent,
                        PendingIntentUtils.flagUpdateCurrent()
                    )
            }
            recordProvider?.let { providerInfo ->
                mAppWidgetManager?.requestPinAppWidget(providerInfo, null, successCallback)
            }
        }
    }

    const val ACTION_CREATE_APPWIDGET = "CreateAppWidget"

    fun createAppWidgetReceiver(
        targetId: String,
        targetName: String,
        type: Int
    ): BroadcastReceiver {
        // Binds the captured target to the first widget with no stored row. If no widget is free,
        // or none exists, the broadcast is ignored and no toast is shown. Example: with widgets 5
        // and 7 where only 5 has a row, widget 7 is bound.
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                LogUtils.i(
                    "PlanDetailActivity",
                    "onReceive: call fun onReceive action: [${intent.action}], flags: [${intent.flags}]"
                )
                val emptyWidget = getEmptyWidget(context)
                if (emptyWidget != -1) {
                    setTargetAndNotify(context, targetId, targetName, type, emptyWidget)
                    ToastUtils.show(context, "创建成功")
                }
            }
        }
    }

    /**
     * Returns -1 when the id is null or empty, when the provider reports no widgets, or when no
     * stored row has this targetId.
     */
    fun findWidgetByTargetId(context: Context, targetId: String?): Int {
        if (TextUtils.isEmpty(targetId)) {
            return -1
        }
        val widgetIds = RecentPlanProvider.getWidgetIds(context)
        widgetIds?.forEach { widgetId ->
            if (getTargetByWidgetId(widgetId)?.targetId == targetId) {
                return widgetId
            }
        }
        return -1
    }

    /**
     * Returns the first widget id with no stored row, in the order the provider lists them, or -1.
     */
    fun getEmptyWidget(context: Context): Int {
        val emptyWidgetId = -1
        val widgetIds = RecentPlanProvider.getWidgetIds(context)
        widgetIds?.forEach { widgetId ->
            if (getTargetByWidgetId(widgetId) == null) {
                return widgetId
            }
        }
        return emptyWidgetId
    }

    fun getTargetByWidgetId(widgetId: Int): RecordWidgetDataV2? {
        return Repository.get().queryRecordWidgetData(widgetId)
    }

    /**
     * A target already on a widget is left alone. Only when no free widget exists is a pin
     * requested; the target is then bound later by the create receiver, not here.
     */
    fun setWidget(context: Context, targetId: String, targetName: String, type: Int) {
        val findWidgetId = findWidgetByTargetId(context, targetId)
        if (findWidgetId != -1) {
            return
        }
        val emptyWidgetId = getEmptyWidget(context)
        if (emptyWidgetId == -1) {
            createWidget(context)
        } else {
            setTargetAndNotify(context, targetId, targetName, type, emptyWidgetId)
        }
    }

    fun setTargetAndNotify(
        context: Context,
        targetId: String,
        targetName: String,
        type: Int,
        emptyWidgetId: Int
    ) {
        // An empty targetId stores nothing and shows only an error toast. Otherwise the row is
        // written before the fetch starts, and the success toast waits for a successful fetch.
        if (!TextUtils.isEmpty(targetId)) {
            setTargetForWidget(emptyWidgetId, targetId, targetName, type)
            updateWidgetData(context, emptyWidgetId) {
                ToastUtils.show(context, "设置成功")
            }
        } else {
            ToastUtils.show(context, "数据异常")
        }
    }

    fun setTargetForWidget(widgetId: Int, targetId: String, targetName: String, type: Int) {
        val data = RecordWidgetDataV2(widgetId, targetId).apply {
            this.targetName = targetName
            this.type = type
        }
        Repository.get().insertRecordWidgetData(data)
    }

    fun updateWidgetData(
        context: Context,
        widgetId: Int,
        successCallback: (() -> Unit)? = null
    ) {
        // Missing preference entries become empty strings and are passed to the fetch as they are.
        val sp = context.getSharedPreferences("account_share_to_app_widget", Context.MODE_PRIVATE)
        val uid = sp.getString("uid", "") ?: ""
        val deviceId = sp.getString("deviceId", "") ?: ""
        val token = sp.getString("token", "") ?: ""
        val getRecordWidgetData = RemoteRecordWorker.getRecordWidgetData(
            context,
            widgetId, uid, deviceId, token
        )

        // successCallback here is the lambda parameter, not the object's PendingIntent field. On
        // error only the stack trace is printed: no store, no broadcast and no callback. A null
        // observable means nothing runs.
        getRecordWidgetData?.subscribeOn(Schedulers.io())?.subscribe({ data ->
            val hashMap: HashMap<String, String> = hashMapOf()
            hashMap[widgetId.toString()] = data.recordId ?: ""
            val repository = Repository.get()
            repository.insertRecordWidgetData(data)
            // This is an explicit broadcast to RecentPlanProvider that lists only this widget id.
            val intent = Intent(context, RecentPlanProvider::class.java)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            intent.putExtra("type", RecentPlanProvider::class.java.simpleName)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId))
            context.sendBroadcast(intent)
            successCallback?.invoke()
            LogUtils.d(
                "RemoteRecordWorker",
                "loadRecord: success ${data.recordId} ${data.recordImg} ${data.userImg}"
            )
        }, { error ->
            error.printStackTrace()
        })
    }

    /**
     * A null plan, or any type other than personal or supervise, maps to TYPE_NORMAL.
     */
    fun getTargetType(planInfo: PlanInfo?): Int {
        return if (planInfo != null && planInfo.type == PlanUtils.TYPE_PERSONAL) {
            TYPE_PERSONAL_PLAN
        } else if (planInfo != null && planInfo.type == PlanUtils.TYPE_SUPERVISE) {
            TYPE_SUPERVISE_PLAN
        } else {
            TYPE_NORMAL
        }
    }
}
