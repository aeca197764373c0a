/*
 * Uploads locally stored records to the cloud from a started service that refuses binding.
 * onStartCommand loads the local records of every plan not yet marked as uploaded into
 * localRecordList on an IO thread, then posts a message so the handler starts the upload. The
 * upload pipeline wraps each record in a RecordWarp, compresses and uploads its media, saves a new
 * plan record through Repository, and swaps the local record for the saved one. Errors and
 * completion post a finish message that stops the service, and onDestroy disposes every
 * subscription held in compositeDisposable.
 */
package com.raldato.plan.ui

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Message
import com.raldato.plan.PlanLogger
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.AudioData
import com.raldato.plan.data.bean.ImageData
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordAttributes
import com.raldato.plan.data.bean.RecordMediaData
import com.raldato.plan.data.bean.RecordWarp
import com.raldato.plan.utils.PlanCreator
import com.raldato.plan.utils.UploadMediaUtils
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.LogUtils
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Date

class CloudUploadService : Service() {

    companion object {
        const val TAG = "CloudUploadService"
        const val MSG_GET_LOCAL_RECORDS = 100
        const val MSG_CLOUD_UPLOAD_FINISH = 101
    }

    /**
     * Holds both the loading and the upload subscriptions so onDestroy can cancel them together.
     */
    val compositeDisposable = CompositeDisposable()
    /**
     * Written by the IO-thread loader and copied by startCloudUpload, so both access it inside
     * synchronized blocks on the list itself.
     */
    val localRecordList: MutableList<Record> = mutableListOf()
    /**
     * Handler() with no Looper binds to the thread that constructs the service, so
     * startCloudUpload and stopSelf run on that thread.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_GET_LOCAL_RECORDS -> {
                    LogUtils.i(TAG, "localRecordList.size=${localRecordList.size}")
                    startCloudUpload()
                }
                MSG_CLOUD_UPLOAD_FINISH ->{
                    stopSelf()
                }
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils.d(TAG, "onCreate " + hashCode())
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        // Dropping a pending load message keeps startCloudUpload from running after the
        // subscriptions are disposed.
        handler.removeMessages(MSG_GET_LOCAL_RECORDS)
        LogUtils.d(TAG, "onDestroy " + hashCode())
        super.onDestroy()
    }

    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        LogUtils.d(TAG, "onStart " + hashCode())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtils.d(TAG, "onStartCommand " + hashCode())
        // Each start command triggers a fresh load, which clears and refills the shared list.
        checkLocalRecords()
        // If the process is killed, the system does not recreate the service until it is started
        // again.
        return START_NOT_STICKY
    }

    private fun checkLocalRecords() {
        val uid = Sdks.getAccount().uid
        val disposable = RxCreator.createFlowable {
            var plans = Repository.get().loadPlansSync(uid, 0)
            // Only plans whose isRecordUpload is false contribute records.
            plans = plans.filter { !it.isRecordUpload }
            synchronized(localRecordList) {
                localRecordList.clear()
                plans.forEach {
                    // A null planId throws here, and the error callback only prints the trace, so
                    // no upload starts for that run.
                    val records = Repository.get().loadLocalRecordsBlock(it.planId!!)
                    localRecordList.addAll(records)
                }
            }
            // The emitted list is ignored by the subscriber, which reads localRecordList again on
            // the handler thread.
            localRecordList
        }.subscribeOn(Schedulers.io())
                .subscribe({
                    postLocalRecordSMessage()
                }, {
                    it.printStackTrace()
                })

        compositeDisposable.add(disposable)
    }

    fun startCloudUpload() {
        var uploadCount = 0
        // The snapshot isolates this run from later reloads, and its size is the target for the
        // finish check below.
        val records = synchronized(localRecordList) { localRecordList.toList() }
        val disposable = Flowable.fromIterable(records)
                .map {
                    val recordWarp = RecordWarp()
                    recordWarp.record = it
                    recordWarp.attributes = GsonUtils.getObj(it.attributes, RecordAttributes::class.java)
                    recordWarp.date = DateUtils.formatDate(Date(it.clockInDate), "yyyy-MM-dd")
                    val imageList = mutableListOf<ImageData>()
                    if (recordWarp.attributes?.imageMedias != null) {
                        for (media in recordWarp.attributes?.imageMedias!!) {
                            val imageData = ImageData()
                            imageData.imageUri = media.url
                            imageData.imageMimeType = media.mimeType
                            // The name is the URL followed directly by the MIME type.
                            imageData.imageName = media.url + media.mimeType
                            imageList.add(imageData)
                        }
                    }
                    val audioData = AudioData()
                    recordWarp.attributes?.audioMedia?.let { audioMedia ->
                        audioData.uri = audioMedia.url
                        audioData.path = Uri.parse(audioMedia.url).path
                        audioData.duration = audioMedia.duration
                        audioData.mimeType = audioMedia.mimeType
                    }
                    recordWarp.recordMediaData = RecordMediaData(imageList, audioData)
                    // Compression runs inside map, so it runs on the IO scheduler together with
                    // the rest of the chain.
                    UploadMediaUtils.compressor(recordWarp.recordMediaData!!)
                    recordWarp
                }
                .flatMap { recordWarp ->
                    recordWarp.recordMediaData?.let {
                        // recordMediaData is always set in the map step, so every record goes
                        // through upload, and each upload emission maps back to the same
                        // recordWarp.
                        UploadMediaUtils.upload(it).map {
                            recordWarp
                        }
                    }
                }
                .flatMap { recordWarp ->
                    if (recordWarp.attributes != null && recordWarp.date != null && recordWarp.recordMediaData != null && recordWarp.recordMediaData?.errorMessage == null) {
                        recordWarp.attributes?.medias = PlanCreator.getMedias(recordWarp.recordMediaData!!)
                        recordWarp.attributes?.audios = PlanCreator.getAudio(recordWarp.recordMediaData!!)
                        // A missing planId is passed as an empty string, and the original
                        // createTime is reused.
                        Repository.get().savePlanRecord(
                                recordWarp.record?.planId ?: "",
                                recordWarp.attributes!!,
                                recordWarp.date!!,
                                null,
                                null,
                                recordWarp.record?.createTime
                        ).map {
                            // The first element of the returned pair is kept as the record that
                            // replaces the local one.
                            recordWarp.newRecord = it.first
                            recordWarp
                        }
                    } else {
                        // skip records whose media could not be uploaded
                        Flowable.empty<RecordWarp>()
                    }
                }
                .subscribeOn(Schedulers.io())
                .subscribe({
                    it?.let { record ->
                        if (record.newRecord != null && record.record != null) {
                            /**
                             * The new record is inserted before the old one is deleted, so the
                             * record is not lost if the insert throws.
                             */
                            Repository.get().insertRecord(record.newRecord!!)
                            Repository.get().deleteRecord(record.record!!)
                        }
                        // If three records run and one is dropped at the media check, the count
                        // stops at 2, and the finish message comes from onComplete instead.
                        uploadCount++
                        LogUtils.i(TAG, "startCloudUpload uploadCount=$uploadCount records.size=${records.size}")
                        // The finish message is posted when the count of records that reached
                        // this callback equals the size of this run's record list.
                        if (uploadCount == records.size) {
                            postFinishMessage()
                        }
                    }
                }, {
                    it.printStackTrace()
                    val error = PlanLogger.getExceptionAllInformation(it)
                    LogUtils.e(TAG, "startCloudUpload: error=" + (error ?: "error"))
                    // An error ends the whole chain, so the service stops even if some records
                    // were not processed.
                    postFinishMessage()
                }, {
                    // Completion also posts the finish message, which stops the service when the
                    // list is empty, and a duplicate finish message from onNext is collapsed by
                    // postFinishMessage.
                    postFinishMessage()
                })

        compositeDisposable.add(disposable)
    }

    private fun postLocalRecordSMessage() {
        // Removing before sending leaves at most one pending load message, so rapid reloads start
        // one upload.
        handler.removeMessages(MSG_GET_LOCAL_RECORDS)
        handler.sendEmptyMessage(MSG_GET_LOCAL_RECORDS)
    }

    private fun postFinishMessage() {
        // Removing before sending keeps at most one pending finish message, so stopSelf is queued
        // once per burst.
        handler.removeMessages(MSG_CLOUD_UPLOAD_FINISH)
        handler.sendEmptyMessage(MSG_CLOUD_UPLOAD_FINISH)
    }
}
