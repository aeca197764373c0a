/*
 * Refreshes the recent-record home-screen widgets in the background. For each widget id, it looks
 * up the widget's target and loads the newest matching record according to the target type. It
 * saves a resized record image and the author's avatar as JPEG files in app-private storage and
 * stores the filled wrapper through Repository. doWork runs each widget's Rx chain synchronously
 * and collects a widget-id to record-id map. updateRemoteRecordWidget broadcasts a widget update
 * only when that map differs from the copy held in AppWidgetData.recentRecords.
 */
package com.raldato.plan.ui.remote

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordAttributes
import com.raldato.plan.data.bean.RecordWidgetDataV2
import com.raldato.plan.data.bean.appwidget.AppWidgetData
import com.raldato.plan.utils.BitmapUtil
import com.raldato.plan.utils.RecordWidgetUtil
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.MD5Utils
import io.reactivex.Flowable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class RemoteRecordWorker(
    val context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {

    /**
     * Any exception thrown while a chain is consumed, including network or decode errors inside
     * the Rx lambdas, lands in the catch below. The work then ends as a failure carrying the
     * message under ERROR_MESSAGE, with no retry requested.
     */
    override suspend fun doWork(): Result {
        return try {
            val preferences = context.getSharedPreferences(
                "account_share_to_app_widget", Context.MODE_PRIVATE)
            // Missing keys become empty strings, so the remote calls still run with empty
            // credentials instead of being skipped.
            val uid = preferences.getString("uid", "")?:""
            val deviceId = preferences.getString("deviceId", "")?:""
            val token = preferences.getString("token", "")?:""

            LogUtils.i(TAG, "doWork: $uid $deviceId")

            val appWidgetIds = RecentPlanProvider.getWidgetIds(context)
            val recentRecords = hashMapOf<String, String>()
            // If getWidgetIds returns null, the loop does nothing and an empty map is compared
            // against the stored one.
            appWidgetIds?.forEach {
                val flowable =
                    getRecordWidgetData(context, it, uid, deviceId, token)
                // blockingFirst waits on this worker's thread for the two-stage chain. A null
                // flowable, from a widget with no stored target or a failed setup, skips the
                // widget.
                val recordWidgetWrapper = flowable?.blockingFirst()
                if (recordWidgetWrapper != null) {
                    // A null recordId is kept as an empty string, so the widget still appears in
                    // the map and change detection can see it.
                    recentRecords[it.toString()] = recordWidgetWrapper.recordId?:""
                    Repository.get().insertRecordWidgetData(recordWidgetWrapper)
                    LogUtils.d(TAG, "loadRecord: success ${recordWidgetWrapper.recordId} ${recordWidgetWrapper.recordImg} ${recordWidgetWrapper.userImg}")
                }
            }

            updateRemoteRecordWidget(context, recentRecords)

            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            val error = workDataOf(ERROR_MESSAGE to e.localizedMessage)
            Result.failure(error)
        }
    }

    companion object {
        const val TAG = "RemoteRecordWorker"

        const val ERROR_MESSAGE = "error_message_key"

        /**
         * Fills the wrapper in place from a record. Content comes from the JSON attributes, and
         * the date is formatted as month and day. Only the first image media is downloaded; if
         * that media or its URL is null, the method returns early and leaves recordImg as it was.
         */
        private fun convertRecord(context: Context, recordWidgetWrapper: RecordWidgetDataV2, record: Record) {
            recordWidgetWrapper.recordId = record.recordId
            recordWidgetWrapper.uid = record.userId
            val attributes = record.attributes
            val recordAttributes = GsonUtils.getObj(attributes, RecordAttributes::class.java)
            recordWidgetWrapper.recordContent = recordAttributes?.content
            recordWidgetWrapper.recordTime = DateUtils.formatUnixTime(
                record.createTime, "MM月dd日"
            )
            val imageMedias = recordAttributes?.imageMedias
            if (imageMedias?.isNotEmpty() == true) {
                val media = imageMedias[0]
                val imageUrl = media?.url ?: return
                val connection = URL(imageUrl).openConnection()
                val imageBitmap = try {
                    connection.getInputStream().use { inputStream -> BitmapFactory.decodeStream(inputStream) }
                } finally {
                    (connection as? HttpURLConnection)?.disconnect()
                }
                // The file name depends only on targetId, as an MD5 string or the raw text when
                // that is null. Each target therefore keeps one image file that is overwritten on
                // every refresh. recordImg stores this name relative to filesDir, not a full path.
                val recordImg = MD5Utils.getMD5Str(recordWidgetWrapper.targetId + "_record")
                    ?: "${recordWidgetWrapper.targetId}_record"
                val file = File(context.filesDir, recordImg)
                // Only IOException is caught here. Other errors propagate up through the chain to
                // doWork.
                try {
                    FileOutputStream(file.path).use { out ->
                        BitmapUtil.resizeBitmap(BitmapUtil.cropBitmap(imageBitmap), 200, 200)
                            .compress(Bitmap.CompressFormat.JPEG, 100, out)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                recordWidgetWrapper.recordImg = recordImg
            }
        }

        /**
         * Returns null when the widget has no stored target or when building the chain throws.
         * Otherwise it returns a Flowable that emits the same wrapper object, mutated first with
         * the record and then with the author's name and avatar.
         */
        fun getRecordWidgetData(
            context: Context,
            widgetId: Int,
            uid: String,
            deviceId: String,
            token: String
        ): Flowable<RecordWidgetDataV2>? {
            return try {
                val recordWidgetWrapper = RecordWidgetUtil.getTargetByWidgetId(widgetId) ?: return null
                Flowable.just(recordWidgetWrapper).flatMap {
                    // 按组件类型加载最新记录
                    LogUtils.i(TAG, "getRecordWidgetData plan name: ${it.targetName} type: ${it.type}")
                    // Type 1 reads the user's own last plan record and falls back to an empty
                    // Record. Type 2 takes the first group record not written by uid. Type 3 takes
                    // the first plan record. Any other type takes the first plan record, queried
                    // with 2 instead of 1, not written by uid.
                    when (it.type) {
                        1 -> {
                            // With the empty Record fallback, convertRecord still runs and copies
                            // that object's default id and user id into the wrapper.
                            RxCreator.createFlowable { Repository.get().loadMyLastPlanRecord(it.targetId) ?: Record() }.map { record ->
                                convertRecord(context, it, record)
                                it
                            }
                        }
                        2 -> {
                            // Inside this map, it names the returned list, so the wrapper is
                            // reached through the outer variable, which is the same object. If
                            // every record belongs to uid, the wrapper passes through unchanged.
                            Repository.get().loadGroupUserRecord(it.targetId,1, null, "appwidget").map {
                                // 取第一条不是自己的记录
                                for (record in it) {
                                    if (!TextUtils.equals(record.userId, uid)) {
                                        convertRecord(context, recordWidgetWrapper, record)
                                        break
                                    }
                                }
                                recordWidgetWrapper
                            }
                        }
                        3 -> {
                            Repository.get().getPlanRecordsV2(it.targetId, 1, 1, null, "appwidget", uid, deviceId, token).map {
                                // An empty result leaves the wrapper's record fields as they were.
                                if (it.isNotEmpty()) {
                                    val record = it.first()
                                    convertRecord(context, recordWidgetWrapper, record)
                                }
                                recordWidgetWrapper
                            }
                        }
                        else -> {
                            Repository.get().getPlanRecordsV2(it.targetId, 2, 1, null, "appwidget", uid, deviceId, token).map {
                                // 取第一条不是自己的记录
                                for (record in it) {
                                    if (!TextUtils.equals(record.userId, uid)) {
                                        convertRecord(context, recordWidgetWrapper, record)
                                        break
                                    }
                                }
                                recordWidgetWrapper
                            }
                        }
                    }
                }.flatMap {
                    // 加载头像
                    LogUtils.i(TAG, "getRecordWidgetData record id: ${it.recordId} uid: $uid")
                    // The avatar stage runs only when a record author was set. Otherwise the
                    // wrapper goes on unchanged, with no userName update.
                    if (!TextUtils.isEmpty(it.uid)) {
                        Repository.get().getUser(it.uid ?: "", uid, deviceId, token).map { user->
                            it.userName = user.nickname
                            val avatar = user.avatar
                            if (!avatar.isNullOrEmpty()) {
                                val connection = URL(avatar).openConnection()
                                val imageBitmap = try {
                                    connection.getInputStream().use { inputStream -> BitmapFactory.decodeStream(inputStream) }
                                } finally {
                                    (connection as? HttpURLConnection)?.disconnect()
                                }
                                // One avatar file is kept per target, cropped to 40x40 against the
                                // record image's 200x200, and replaced whenever that target's
                                // author changes.
                                val userImg = MD5Utils.getMD5Str(recordWidgetWrapper.targetId+"_avatar") ?: "${recordWidgetWrapper.targetId}_avatar"
                                val file = File(context.filesDir, userImg)
                                try {
                                    FileOutputStream(file.path).use { out ->
                                        BitmapUtil.resizeBitmap(BitmapUtil.cropBitmap(imageBitmap), 40,40)
                                            .compress(Bitmap.CompressFormat.JPEG, 100, out)
                                    }
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                                it.userImg = userImg
                            }
                            it
                        }
                    } else {
                        Flowable.just(it)
                    }
                }
            }catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * 最近打卡记录变化时更新组件
         */
        fun updateRemoteRecordWidget(context: Context, map: Map<String, String>) {
            LogUtils.i(TAG, "updateRemoteRecordWidget: $map ${AppWidgetData.recentRecords}")
            // Map equality compares contents. For example, {"12":"r1"} against a stored
            // {"12":"r1"} returns here without a broadcast, even if the images were just rewritten
            // under the same file names.
            if (map == AppWidgetData.recentRecords) {
                // 最近打卡记录没有变化，无需更新组件
                return
            }
            // The update goes to RecentPlanProvider with every current widget id, not only the
            // ones that changed.
            val intent = Intent(context, RecentPlanProvider::class.java)
            intent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_IDS,
                RecentPlanProvider.getWidgetIds(context)
            )
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            intent.putExtra("type", RecentPlanProvider::class.java.simpleName)
            context.sendBroadcast(intent)

            // The stored map is replaced only after the broadcast, so the next call compares
            // against this run's result.
            AppWidgetData.recentRecords.clear()
            AppWidgetData.recentRecords.putAll(map)
        }
    }
}
