/*
 * Downloads an APK with FileDownloader, checks it against an optional MD5 and shows progress,
 * success or failure in a custom RemoteViews notification before handing the file to
 * JActivityManager to install. onStartCommand reads a DownloadApkEntity and calls downloadApk.
 * That call either reuses a matching file already on disk, rejects an id that is already
 * downloading, or builds the notification, records the id in mDownload and starts the task.
 * Listener callbacks become Messages for MyHandler, which updates notifications, clears per-id
 * state and stops the service once mDownload is empty. All state lives in the companion and is
 * shared by every download, and onCreate must run before downloadApk does anything.
 */
package com.raldato.plan.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.util.ArrayMap
import android.util.Log
import android.util.SparseIntArray
import android.widget.RemoteViews

import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.raldato.plan.R
import com.raldato.plan.app.JActivityManager
import com.raldato.plan.data.bean.DownloadApkEntity
import com.effective.android.base.ContextProvider.Companion.globalApplication
import com.effective.android.base.ContextProvider.Companion.globalContext
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.MD5Utils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener
import com.liulishuo.filedownloader.FileDownloader

import java.io.File

/**
 * Service that downloads APK files and shows their progress in notifications.
 */
class DownloadApkService : Service() {

    /**
     * State kept here is shared by all downloads and service instances; onCreate sets the manager,
     * handler and context, and onDestroy clears them.
     */
    companion object {

        /**
         * These values serve both as Message.what for MyHandler and as the int type sent by
         * sendBroadCast.
         */
        const val MSG_DOWNLOAD_CANCEL = 0
        const val MSG_DOWNLOAD_SUCCEED = 1
        const val MSG_DOWNLOAD_UPDATE = 2
        const val MSG_DOWNLOAD_FAILED = 3
        const val MSG_DOWNLOAD_FILE_SUCCEED = 4
        //是否是静默下载
        private var isSilent = false;
        const val DOWNLOAD_SERVICE_ACTION = "com.raldato.plan.download.apk"
        const val DOWNLOAD_MESSAGE_TYPE = "message"
        const val DOWNLOAD_APK = "download_apk"

        /**
         * On API 26 and later the same string is used as the channel id, name and description.
         */
        val NOTIFICATION_ID = "com.raldato.plan_channel_download"
        val NOTIFICATION_NAME = "com.raldato.plan_channel_download"
        val NOTIFICATION_DESCRIPTION = "com.raldato.plan_channel_download"

        /**
         * True once no id is left in mDownload; every finishing branch of MyHandler calls stopSelf
         * when this turns true.
         */
        fun isDone(): Boolean {
            return mDownload.size() == 0;
        }

        private val mIsCancel = false

        private var mNotificationManager: NotificationManager? = null
        private var mNotificationBuilder: NotificationCompat.Builder? = null
        /**
         * Maps notification id to the last reported percent; a present key means that id counts as
         * running, which is how downloadApk rejects duplicates.
         */
        internal val mDownload = SparseIntArray()
        /**
         * Holds the custom view for each id, so later messages edit the same RemoteViews that
         * setNotification built.
         */
        private val remoteViewsMap = ArrayMap<Int, RemoteViews>()
        /**
         * Holds the expected hash for each id; completed and error remove it, so each entry is
         * read once.
         */
        private val expectedMd5Map = ArrayMap<Int, String?>()

        /**
         * A null or empty expected hash counts as a match, a file whose hash cannot be read counts
         * as a mismatch, and otherwise case is ignored, so "AB12" matches "ab12".
         */
        private fun matchesMd5(path: String?, md5: String?): Boolean {
            if (md5.isNullOrEmpty()) {
                return true
            }
            val fileMd5 = MD5Utils.getFileMD5(path) ?: return false
            return md5.equals(fileMd5.toString(), ignoreCase = true)
        }

        /**
         * Listener callbacks post to this with !!, so it must have been set by onCreate.
         */
        internal var mHandler: MyHandler? = null
        private var mContext: Context? = null


        /**
         * Does nothing until onCreate has set the manager.
         */
        fun cancelAll() {
            if (mNotificationManager != null) {
                mNotificationManager!!.cancelAll()
            }
        }

        /**
         * Goes through LocalBroadcastManager, so only receivers in this process that register for
         * DOWNLOAD_SERVICE_ACTION get it; they read the int extra under DOWNLOAD_MESSAGE_TYPE.
         */
        fun sendBroadCast(type: Int) {
            val intent = Intent()
            intent.action = DOWNLOAD_SERVICE_ACTION
            intent.putExtra(DOWNLOAD_MESSAGE_TYPE, type)
            LocalBroadcastManager.getInstance(globalContext)
                .sendBroadcast(intent)
        }

        /**
         * Replaces the single shared mNotificationBuilder for this download and stores the new
         * custom view under notificationId.
         */
        private fun setNotification(
            context: Context,
            @DrawableRes resDrawableId: Int,
            appName: String?,
            notificationId: Int
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    val id = NOTIFICATION_ID
                    val name = NOTIFICATION_NAME
                    val description = NOTIFICATION_DESCRIPTION
                    val manager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                    // An existing channel is reused as is, so the importance, vibration and sound
                    // set below apply only when the channel is created for the first time.
                    var mChannel = manager.getNotificationChannel(id)
                    if (null === mChannel) {
                        mChannel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH)
                        mChannel.description = description
                        mChannel.enableVibration(false)
                        mChannel.setSound(null, null)
                        manager.createNotificationChannel(mChannel)
                    }
                    mNotificationBuilder = NotificationCompat.Builder(context, id)

                } catch (e: Exception) {
                    mNotificationBuilder = NotificationCompat.Builder(context)
                    e.printStackTrace()
                }

            } else
                mNotificationBuilder = NotificationCompat.Builder(context)
            // The title is appname followed by a string resource, the logo reuses the small-icon
            // drawable, and the progress text starts from the downloaded_0_ resource.
            val customView = RemoteViews(context.packageName, R.layout.download_romote_view)
            mNotificationBuilder!!.setSmallIcon(resDrawableId)
            customView.setTextViewText(
                R.id.tv_title,
                appName + globalContext.getString(R.string.main_download_apk_service_updating)
            )
            customView.setImageViewResource(R.id.iv_logo, resDrawableId)
            var text = globalApplication.getString(R.string.downloaded_0_)
            customView.setTextViewText(R.id.tv_progress, text)
            // Ongoing keeps the notification from being swiped away while running; the failure
            // branch of MyHandler turns it off.
            mNotificationBuilder!!.setOngoing(true)
            mNotificationBuilder!!.setContent(customView)
            remoteViewsMap[notificationId] = customView
        }

        /**
         * Runs the steps in order: quit if the service is not created, keep or delete an existing
         * file, reject a running id, then register the id and start the task.
         */
        fun downloadApk(
            context: Context,
            url: String?,
            notificationId: Int,
            resDrawableId: Int,
            appname: String?,
            path: String?,
            md5: String?,
            fileSize: Long
        ) {
            // mContext is set only in onCreate and cleared in onDestroy, so calls outside that
            // window return with no feedback.
            if (mContext == null) {
                return
            }

            // A file is hashed only if it exists; a null pathMD5 means the APK has to be
            // downloaded.
            var pathMD5 = if (File(path).exists()) {
                MD5Utils.getFileMD5(path)
            } else {
                null
            }

            // For example, with md5 "a1f0" and a file hashing to "77c3", the file is deleted and
            // downloaded again; with an empty md5, any existing file is kept without checking.
            if (pathMD5 != null && !md5.isNullOrEmpty()
                && !md5.equals(pathMD5.toString(), ignoreCase = true)
            ) {
                File(path).delete()
                pathMD5 = null
            }

            // A valid file skips the download: in non-silent mode id 1 also gets a success
            // broadcast, and then install is requested, while silent mode returns with neither.
            if (pathMD5 != null) {
                if (!isSilent) {
                    if (notificationId == 1) {
                        sendBroadCast(MSG_DOWNLOAD_SUCCEED)
                        Log.i(
                            javaClass.simpleName,
                            "sendBroadCast:MSG_DOWNLOAD_SUCCEED"
                        )
                    }
                    JActivityManager.onInstallApkEvent(path)
                }
                return
            }

            // indexOfKey returns a negative value when the id is absent, so zero or more means
            // this id is still in mDownload.
            if (mDownload.indexOfKey(notificationId) >= 0) {
                // == 执行中
                ToastUtils.show(globalContext, R.string.now_downloading)
                return
            }

            setNotification(context, resDrawableId, appname, notificationId)
            // Starting at 0 lets the one-percent threshold in progress work from the first
            // callback.
            mDownload.put(notificationId, 0)
            expectedMd5Map[notificationId] = md5

            // In silent mode nothing is posted, but the builder, view and mDownload entry are
            // still created, so the handler can clean them up.
            if (!isSilent) {
                mNotificationManager!!.notify(notificationId, mNotificationBuilder!!.build())
            }

            download(context, url, path, notificationId, appname)
        }

        private fun download(
            context: Context,
            url: String?,
            path: String?,
            notificationId: Int,
            name: String?
        ) {
            // FileDownloader is set up again on each call with the context passed in.
            FileDownloader.setup(context)
            val task = FileDownloader.getImpl().create(url)
                .setPath(path)

            task.setListener(object : FileDownloadLargeFileListener() {
                // paused, pending and warn only log and leave mDownload unchanged, so a paused id
                // still counts as running and blocks a restart.
                override fun paused(task: BaseDownloadTask?, soFar: Long, total: Long) {
                    Log.i(javaClass.simpleName + "", "paused:")
                }
                override fun pending(task: BaseDownloadTask?, soFar: Long, total: Long) {
                    Log.i(javaClass.simpleName, "pending:")
                }

                override fun progress(task: BaseDownloadTask?, soFar: Long, total: Long) {
                    // For example, soFar 3,500,000 of total 7,000,000 gives 50.
                    val i: Int = (soFar.toFloat() / total * 100).toInt()
                    Log.i(javaClass.simpleName, "progress:$i")
                    // A message is sent only when the percent has risen by at least one, so there
                    // are at most about 100 updates per download; the handler reads the percent
                    // back from mDownload rather than from obj.
                    if (i - mDownload[notificationId] >= 1) {
                        mDownload.put(notificationId, i)
                        val msg = mHandler!!.obtainMessage(
                            DownloadApkService.MSG_DOWNLOAD_UPDATE,
                            i
                        )
                        val bundle = Bundle()
                        bundle.putString("name", name)
                        msg.data = bundle
                        msg.arg1 = notificationId
                        mHandler!!.sendMessage(msg)
                    }
                }

                override fun completed(task: BaseDownloadTask?) {
                    // The hash is removed before the check, so the entry is gone whichever way the
                    // check goes.
                    val expectedMd5 = expectedMd5Map.remove(notificationId)
                    // A hash mismatch is reported like a network failure: the file is deleted and
                    // a FAILED message is sent with the same text that error uses.
                    if (!matchesMd5(path, expectedMd5)) {
                        File(path).delete()
                        val failMsg = mHandler!!.obtainMessage(
                            DownloadApkService.MSG_DOWNLOAD_FAILED,
                            name + globalContext.getString(R.string.main_download_apk_service_download_failure__network_exception)
                        )
                        failMsg.arg1 = notificationId
                        mHandler!!.sendMessage(failMsg)
                        Log.i(javaClass.simpleName, "completed: md5 mismatch")
                        return
                    }
                    // obj carries the file path that the handler passes to the installer, arg1
                    // carries the id and the bundle carries the name.
                    val msg = mHandler!!.obtainMessage(
                        DownloadApkService.MSG_DOWNLOAD_SUCCEED,
                        path
                    )
                    msg.arg1 = notificationId
                    val bundle = Bundle()
                    bundle.putString("name", name)
                    msg.data = bundle
                    mHandler!!.sendMessage(msg)
                    Log.i(javaClass.simpleName, "completed:")
                }

                // Only the expected hash is cleared here; MyHandler removes the mDownload entry
                // and view when it handles FAILED.
                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    expectedMd5Map.remove(notificationId)
                    val msg = mHandler!!.obtainMessage(
                        DownloadApkService.MSG_DOWNLOAD_FAILED,
                        name + globalContext.getString(R.string.main_download_apk_service_download_failure__network_exception)
                    )
                    msg.arg1 = notificationId
                    mHandler!!.sendMessage(msg)
                    Log.i(javaClass.simpleName, "error:" + e?.message)
                }

                override fun warn(task: BaseDownloadTask?) {
                    Log.i(javaClass.simpleName, "warn:")
                }
            })

            task.start()
        }
    }

    /**
     * Returns null, so the service cannot be bound and is only started through intents.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Android calls onCreate on the main thread, so this looper makes every handler message,
        // and so every notification update, run there.
        mHandler = MyHandler(Looper.myLooper(), this)
        mContext = this
    }

    override fun onDestroy() {
        // Pending messages are dropped before the handler is cleared, and a null mContext makes
        // downloadApk return early until the next onCreate.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        mContext = null
        mNotificationManager = null
        super.onDestroy()
    }

    /**
     * A missing or invalid entity is ignored; a valid one overwrites the shared isSilent, which
     * then applies to every download handled afterwards, including ones already running.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val params = intent?.getParcelableExtra<DownloadApkEntity>(DOWNLOAD_APK)
        params?.run {
            if (this.isValid) {
                DownloadApkService.isSilent = params.isSilent
                downloadApk(
                    this@DownloadApkService,
                    url,
                    notificationId,
                    logoResId,
                    name,
                    savePath,
                    md5,
                    fileSize
                )
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Clears every notification when the app's task is removed.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        mNotificationManager?.cancelAll()
        super.onTaskRemoved(rootIntent)
    }

    /**
     * 处理业务的Handler
     */
    inner class MyHandler(looper: Looper?, private val context: Context) : Handler(looper!!) {

        /**
         * In every branch arg1 is the notification id.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {
                // Removes the notification and all per-id state, then stops the service if this
                // was the last download.
                MSG_DOWNLOAD_CANCEL -> {
                    Log.i(MyHandler::class.java.simpleName, "MSG_DOWNLOAD_CANCEL：$isSilent")
                    mNotificationManager!!.cancel(msg.arg1)
                    mDownload.delete(msg.arg1)
                    remoteViewsMap.remove(msg.arg1)
                    if (isDone()) {
                        stopSelf()
                    }
                }

                MSG_DOWNLOAD_SUCCEED -> {
                    Log.i(MyHandler::class.java.simpleName, "MSG_DOWNLOAD_SUCCEED：$isSilent")
                    // Only id 1 sends the broadcast, as on the path in downloadApk where the file
                    // already exists.
                    if (msg.arg1 == 1) {
                        Log.i(
                            MyHandler::class.java.simpleName,
                            "sendBroadCast:MSG_DOWNLOAD_SUCCEED msg.what：${msg.what}"
                        )
                        sendBroadCast(msg.what)
                    }

                    // The view is switched to the completed text and posted, then the notification
                    // is cancelled right away, and install is requested with the path carried in
                    // obj.
                    if (!isSilent) {
                        val customView = remoteViewsMap[msg.arg1]
                        customView?.run {
                            customView.setTextViewText(
                                R.id.tv_progress,
                                globalContext.getString(R.string.main_download_apk_service_download_completed__click_installation)
                            )
                            mNotificationBuilder!!.setContent(customView)
                            mNotificationManager!!.notify(msg.arg1, mNotificationBuilder!!.build())
                        }

                        mNotificationManager!!.cancel(msg.arg1)

                        val path = msg.obj as String
                        JActivityManager.onInstallApkEvent(path)
                    }
                    // Cleanup runs in silent mode too, so isDone can become true and the service
                    // stops.
                    mDownload.delete(msg.arg1)
                    remoteViewsMap.remove(msg.arg1)
                    if (isDone()) {
                        stopSelf()
                    }
                }

                // The progress text and the bar, with a maximum of 100, both read the percent
                // stored in mDownload, which is also passed to UpdateUtils.
                MSG_DOWNLOAD_UPDATE -> {
                    if (!isSilent) {
                        Log.i(MyHandler::class.java.simpleName, "MSG_DOWNLOAD_UPDATE")
                        val customView = remoteViewsMap[msg.arg1]
                        customView?.run {
                            customView.setTextViewText(
                                R.id.tv_progress,
                                globalContext.getString(R.string.main_download_apk_service_downloaded)
                                        + mDownload.get(msg.arg1) + "%"
                            )
                            customView.setProgressBar(R.id.sb_progress, 100, mDownload[msg.arg1], false)
                            mNotificationBuilder!!.setContent(customView)
                            mNotificationManager!!.notify(msg.arg1, mNotificationBuilder!!.build())
                        }

                        val percent = mDownload.get(msg.arg1)
                        UpdateUtils.showUpdateDownloadProgress(percent)
                    }
                }

                // Per-id state is cleared first; then the shared builder drops its custom view and
                // ongoing flag and shows the message from obj as plain text, and those settings
                // stay on the builder until setNotification creates a new one.
                MSG_DOWNLOAD_FAILED -> {
                    Log.i(MyHandler::class.java.simpleName, "MSG_DOWNLOAD_FAILED")
                    mDownload.delete(msg.arg1)
                    remoteViewsMap.remove(msg.arg1)
                    if (!isSilent) {
                        mNotificationBuilder!!.setOngoing(false)
                        mNotificationBuilder!!.setContent(null)
                        mNotificationBuilder!!.setContentText(msg.obj.toString())
                        mNotificationManager!!.notify(msg.arg1, mNotificationBuilder!!.build())
                    }
                    if (isDone()) {
                        stopSelf()
                    }
                }

                // Handles a finished download like MSG_DOWNLOAD_SUCCEED but sends no broadcast and
                // requests no install.
                MSG_DOWNLOAD_FILE_SUCCEED -> {
                    Log.i(MyHandler::class.java.simpleName, "MSG_DOWNLOAD_FILE_SUCCEED：$isSilent")
                    if (!isSilent) {
                        val customView = remoteViewsMap[msg.arg1]
                        customView?.run {

                            customView.setTextViewText(
                                R.id.tv_progress,
                                globalContext.getString(R.string.main_download_apk_service_download_completed__click_installation)
                            )

                            mNotificationBuilder!!.setContent(customView)
                            mNotificationManager!!.notify(msg.arg1, mNotificationBuilder!!.build())
                        }


                        mNotificationManager!!.cancel(msg.arg1)
                    }
                    mDownload.delete(msg.arg1)
                    remoteViewsMap.remove(msg.arg1)
                    if (isDone()) {
                        stopSelf()
                    }
                }
            }
        }
    }
}
