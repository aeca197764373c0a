/*
 * Renders an app widget showing one stored check-in record per widget id, and keeps a background
 * refresh job alive while any such widget exists. onEnabled enqueues a unique periodic
 * RemoteRecordWorker that runs only while charging, and onDeleted cancels it by the same name once
 * getWidgetIds finds none left. onUpdate loads each widget's record through loadRecord, which
 * lazily opens and caches AppWidgetDataBase on this instance. It then fills in the title, content,
 * an optional image and avatar found by file name in filesDir, and the date and user name. A
 * shared-preferences state other than "1" replaces the content with a re-login message. Tapping
 * the content opens SplashActivity with an action and the record's targetId.
 */
package com.raldato.plan.ui.remote

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.raldato.plan.R
import com.raldato.plan.data.Databases
import com.raldato.plan.data.bean.RecordWidgetDataV2
import com.raldato.plan.ui.activity.SplashActivity
import com.raldato.plan.utils.BitmapUtil
import com.effective.android.base.util.DisplayUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.PendingIntentUtils
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit

class RecentPlanProvider : AppWidgetProvider() {
    var updateDisposable: Disposable? = null
    /**
     * loadRecord opens this on first use and reuses it for later calls on the same provider
     * instance.
     */
    var appWidgetDataBase: Databases.AppWidgetDataBase? = null

    fun loadRecord(context: Context, widgetId: Int): RecordWidgetDataV2? {
        if (appWidgetDataBase == null) {
            appWidgetDataBase = Databases.AppWidgetDataBase(context).also {
                it.open()
            }
        }
        // The cast requires the opened database to be an AppWidgetRoom; any other type throws
        // here.
        return (appWidgetDataBase?.database as Databases.AppWidgetDataBase.AppWidgetRoom).recordWidgetDao().queryByWidgetId(widgetId)
    }

    /**
     * The action string and planId travel as extras on an explicit SplashActivity intent.
     */
    private fun getLaunchIntent(context: Context, action: String, planId: String?): Intent {
        val toLaunch = Intent(context, SplashActivity::class.java)
        toLaunch.putExtra("appWidgetAction", action)
        toLaunch.putExtra("planId", planId)
        return toLaunch
    }

    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // Every option key is logged, and null values print as "NULL".
        newOptions?.keySet()?.forEach {
            LogUtils.e(TAG, "$it : ${newOptions[it] ?: "NULL"}")
        }
        LogUtils.d(TAG, "onAppWidgetOptionsChanged ")
    }


    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        // This checks the ids still registered for the provider, not the deleted ones passed in.
        // Work is cancelled only when none remain, and the work name must match the one enqueued
        // in onEnabled.
        val widgetIds = getWidgetIds(context)
        if (widgetIds == null || widgetIds.isEmpty()) {
            WorkManager.getInstance(context).cancelUniqueWork("RemoteRecordWorker")
        }
        LogUtils.i(TAG, "onDeleted: ${widgetIds?.toList()}")
        super.onDeleted(context, appWidgetIds)
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        LogUtils.i(TAG, "onEnabled: ")
        // 15 * 60 * 1000 ms is 900000 ms, or 15 minutes, the shortest period WorkManager allows.
        // The job also requires the device to be charging.
        val work = PeriodicWorkRequest.Builder(RemoteRecordWorker::class.java, 15 * 60 * 1000L, TimeUnit.MILLISECONDS)
                .setConstraints(Constraints.Builder().setRequiresCharging(true).build())
                .build()
        // With KEEP, an already scheduled job under this name stays as it is and the new request
        // is dropped.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("RemoteRecordWorker", ExistingPeriodicWorkPolicy.KEEP, work)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        LogUtils.i(TAG, "onUpdate: ${appWidgetIds.toList()}")
        if (updateDisposable?.isDisposed == false) {
            updateDisposable?.dispose()
        }
        // Ids without a stored record are skipped, so their widgets keep whatever they last
        // showed.
        appWidgetIds.forEach {
            val record = loadRecord(context, it)
            if (record != null) {
                LogUtils.i(
                    TAG,
                    "onUpdate record: ${record.targetId} ${record.recordId} ${record.uid} ${record.widgetId} ${record.userName} ${record.targetName}"
                )
                val remoteViews = RemoteViews(context.packageName, R.layout.record_widget_layout)
                //目标名称
                record.targetName?.let { targetName ->
                    remoteViews.setTextViewText(R.id.tv_title, targetName)
                }
                // The image starts hidden and becomes visible only after a file is found and
                // decodes to a bitmap.
                remoteViews.setViewVisibility(R.id.image_view, View.GONE)
                if (record.recordId == null) {
                    //没有打卡记录
                    val tvContent =
                        if (record.type == 1) "还没有打卡记录" else "还没有自己以外的打卡记录哦"
                    remoteViews.setTextViewText(R.id.tv_content, tvContent)
                } else {
                    //展示打卡记录内容
                    remoteViews.setTextViewText(R.id.tv_content, record.recordContent ?: "打卡记录")

                    val recordImg = record.recordImg
                    if (recordImg != null) {
                        var recordImgFile: File? = null
                        // This scans filesDir for a file whose name equals recordImg exactly, and
                        // the first match wins. If listFiles returns null, nothing matches and no
                        // image is shown.
                        context.applicationContext.filesDir.listFiles()?.forEach { file ->
                            if (recordImgFile == null && TextUtils.equals(recordImg, file.name)) {
                                recordImgFile = file
                            }
                        }
                        if (recordImgFile != null) {
                            val decodeFile =
                                BitmapFactory.decodeFile(recordImgFile?.toURI()?.path ?: "")
                            if (decodeFile != null) {
                                // The decoded bitmap is cropped, then given corners rounded by a
                                // radius of 16dp converted to pixels.
                                val cropBitmap = BitmapUtil.cropBitmap(decodeFile)
                                val roundCornerImage = BitmapUtil.createRoundCornerImage(
                                    cropBitmap,
                                    DisplayUtils.dip2px(context, 16f)
                                )
                                remoteViews.setImageViewBitmap(R.id.image_view, roundCornerImage)
                                remoteViews.setViewVisibility(R.id.image_view, View.VISIBLE)
                            }
                        }
                    }
                }
                //打卡时间
                remoteViews.setTextViewText(R.id.tv_record_date, record.recordTime)
                // The date and user name are made visible on every update, so a pass with a valid
                // state undoes an earlier logged-out pass that hid them.
                remoteViews.setViewVisibility(R.id.tv_record_date, View.VISIBLE)
                //头像
                remoteViews.setViewVisibility(R.id.header_view, View.GONE)
                //用户名
                remoteViews.setTextViewText(R.id.tv_user_name, record.userName)
                remoteViews.setViewVisibility(R.id.tv_user_name, View.VISIBLE)
                //头像
                val userImg = record.userImg
                if (userImg != null) {
                    var userImgFile: File? = null
                    // This is the same exact-name lookup in filesDir, used for the avatar. The
                    // avatar stays hidden unless the file decodes.
                    context.applicationContext.filesDir.listFiles()?.forEach { file ->
                        if (userImgFile == null && TextUtils.equals(userImg, file.name)) {
                            userImgFile = file
                        }
                    }
                    if (userImgFile != null) {
                        val decodeFile =
                            BitmapFactory.decodeFile(userImgFile!!.toURI().path ?: "") ?: null
                        if (decodeFile != null) {
                            val circleBitmap = BitmapUtil.createCircleBitmap(decodeFile)

                            remoteViews.setImageViewBitmap(R.id.header_view, circleBitmap)
                            remoteViews.setViewVisibility(R.id.header_view, View.VISIBLE)
                        }
                    }
                }
                // A missing key or a null value counts as "1". Any other value, such as "0", hides
                // the image, date, avatar and name and shows the re-login text.
                val state = context.getSharedPreferences(
                    "account_share_to_app_widget",
                    Context.MODE_PRIVATE
                )
                    .getString("state", "1") ?: "1"
                //0token失效 1正常
                if (!TextUtils.equals("1", state)) {
                    remoteViews.setViewVisibility(R.id.image_view, View.GONE)
                    remoteViews.setViewVisibility(R.id.tv_record_date, View.GONE)
                    remoteViews.setViewVisibility(R.id.header_view, View.GONE)
                    remoteViews.setViewVisibility(R.id.tv_user_name, View.GONE)
                    remoteViews.setTextViewText(R.id.tv_content, "登录失效，请重新登录")
                }
                //点击进入App
                remoteViews.setOnClickPendingIntent(
                    R.id.rl_content,
                    PendingIntent.getActivity(
                        context,
                        record.widgetId,
                        getLaunchIntent(
                            context,
                            "com.raldato.plan.appwidget.COLLECTION_VIEW_ACTION",
                            record.targetId
                        ),
                        PendingIntentUtils.flagUpdateCurrent()
                    )
                )
                // The update targets the widget id stored in the record, not the loop variable.
                appWidgetManager.updateAppWidget(record.widgetId, remoteViews)
            }
        }
    }

    companion object {
        const val TAG = "RecentPlanProvider"
        fun getWidgetIds(context: Context): IntArray? {
            val name = ComponentName(context, RecentPlanProvider::class.java)
            val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(name)
            // An empty array becomes null, so callers test for "no widgets" in a single check.
            return if (ids == null || ids.isEmpty()) null else ids
        }
    }
}
