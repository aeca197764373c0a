/*
 * Loads a plan's locally stored records and uploads them, reporting through two LiveData.
 * loadLocalRecords streams the repository's local records to localRecordLd on the main thread.
 * uploadRecords passes each record through three stages on the io scheduler: wrap it with its
 * parsed attributes, formatted date and compressed media; upload the media; save the record
 * remotely. Each result advances uploadCountLd. After the last record or on an error,
 * updateRecordDatabase swaps the saved copies in for the local originals. Subscriptions go through
 * addDispose, so they end when the ViewModel is cleared.
 */
package com.raldato.plan.vm

import android.net.Uri

import androidx.lifecycle.MutableLiveData

import com.raldato.plan.PlanLogger
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.AudioData
import com.raldato.plan.data.bean.ImageData
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordAttributes
import com.raldato.plan.data.bean.RecordMediaData
import com.raldato.plan.data.bean.RecordWarp
import com.raldato.plan.ui.dialog.UploadRecordDialog
import com.raldato.plan.utils.PlanCreator
import com.raldato.plan.utils.UploadMediaUtils
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.LogUtils

import io.reactivex.Flowable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.Date

class ClockSettingVM : CommonVM() {
    companion object {
        const val TAG = "ClockSettingVM"
    }

    val localRecordLd = MutableLiveData<List<Record>>()
    /**
     * Holds (done, total, message). The message is empty for progress, and a first value of -1
     * marks a failure while uploading is enabled.
     */
    val uploadCountLd = MutableLiveData<Triple<Int, Int, String>>()

    /**
     * newRecords and records are filled pairwise, so each inserted server record matches one
     * deleted local record.
     */
    private fun updateRecordDatabase(newRecords: List<Record>, records: List<Record>) {
        Repository.get().insertRecords(newRecords)
        Repository.get().deleteRecords(records)
    }

    /**
     * planId must be non-null; `!!` throws before any subscription is made. Every emitted list
     * replaces the LiveData value.
     */
    fun loadLocalRecords(plan: PlanInfo) {
        addDispose(
            Repository.get().loadLocalRecords(plan.planId!!)
                .compose(RxSchedulers.flowableIoToMain())
                .subscribeBy(onError = {
                    it.printStackTrace()
                }, onNext = {
                    localRecordLd.postValue(it)
                })
        )
    }

    fun uploadRecords(plan: PlanInfo, localRecords: List<Record>) {
        var successCount = 0
        // With an empty list no onNext runs, so neither the database nor uploadCountLd is touched.
        val totalCount = localRecords.size
        val newRecords = arrayListOf<Record>()
        val records = arrayListOf<Record>()

        // An error ends the whole stream, so records after the failing one are not processed.
        addDispose(Flowable.fromIterable(localRecords)
            .map { record ->
                val recordWrap = RecordWarp()
                // When the flag is off, an empty wrap with no record, attributes or media is
                // passed on.
                if (UploadRecordDialog.UPLOAD_RECORD) {
                    recordWrap.record = record
                    recordWrap.attributes =
                        GsonUtils.getObj(record.attributes, RecordAttributes::class.java)
                    recordWrap.date = DateUtils.formatDate(Date(record.clockInDate), "yyyy-MM-dd")
                    val imageMedias = arrayListOf<ImageData>()
                    if (null != recordWrap.attributes?.imageMedias) {
                        recordWrap.attributes?.imageMedias?.forEach {
                            imageMedias.add(ImageData().apply {
                                imageUri = it.url
                                imageMimeType = it.mimeType
                                imageName = "${it.url}${it.mimeType}"
                            })
                        }
                    }
                    /**
                     * An AudioData is always created; its fields stay at their defaults when the
                     * attributes hold no audio.
                     */
                    val audioMedia = AudioData().apply {
                        recordWrap.attributes?.audioMedia?.let {
                            uri = it.url
                            path = Uri.parse(it.url).path
                            duration = it.duration
                            mimeType = it.mimeType
                        }
                    }
                    recordWrap.recordMediaData = RecordMediaData(imageMedias, audioMedia)
                    recordWrap.recordMediaData?.let {
                        // Compression runs in this map stage, on the io thread, before the upload
                        // stage sees the media.
                        UploadMediaUtils.compressor(it)
                    }
                }
                recordWrap
            }
            .flatMap { recordWrap ->
                val recordMediaData = recordWrap.recordMediaData
                if (null != recordMediaData) {
                    // Each upload emission is mapped back to the same wrap, so the next stage
                    // works on the wrap rather than on the upload result.
                    UploadMediaUtils.upload(recordMediaData).map {
                        recordWrap
                    }
                } else {
                    null
                }
            }
            .flatMap {
                // All three are dereferenced with `!!` below, so each must be present before
                // saving.
                if (null != it.attributes && null != it.date && null != it.recordMediaData) {
                    // The attributes' medias and audios are rebuilt from the uploaded media data,
                    // so the saved attributes describe the uploaded files.
                    it.attributes?.medias =
                        PlanCreator.getMedias(it.recordMediaData!!)
                    it.attributes?.audios =
                        PlanCreator.getAudio(it.recordMediaData!!)
                    // The local record's createTime is passed on, keeping its original creation
                    // time on the saved record.
                    Repository.get()
                        .savePlanRecord(
                            plan.planId!!,
                            it.attributes!!,
                            it.date!!,
                            null,
                            null,
                            it.record?.createTime
                        )
                        .map { pair ->
                            it.apply {
                                newRecord = pair.first
                            }
                        }
                } else {
                    // A record that cannot be saved is passed on without a new record, so its
                    // local copy is kept and the remaining records still go on.
                    Flowable.just(it)
                }
            }
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (null != it) {
                    // Only wraps holding both a saved record and the original are queued for the
                    // swap. Others still count toward progress.
                    if (null != it.newRecord && null != it.record) {
                        newRecords.add(it.newRecord!!)
                        records.add(it.record!!)
                    }
                    successCount++
                    if (successCount == totalCount) {
                        // The swap happens only when the count reaches the total exactly.
                        updateRecordDatabase(newRecords, records)
                    }
                    uploadCountLd.postValue(Triple(successCount, totalCount, ""))
                }
            }, { throwable ->
                throwable.printStackTrace()
                // "error" is used when no detail text is returned.
                val error = PlanLogger.getExceptionAllInformation(throwable) ?: "error"
                if (!UploadRecordDialog.UPLOAD_RECORD) {
                    // With uploading off, the report is the number of pairs collected so far,
                    // given as both done and total.
                    uploadCountLd.postValue(Triple(records.size, records.size, error))
                } else {
                    // The detail is prefixed with -1 and a full-width colon.
                    uploadCountLd.postValue(Triple(-1, totalCount, "-1：${error}"))
                }
                // Pairs collected before the error are still swapped, so remotely saved records
                // leave the local store.
                updateRecordDatabase(newRecords, records)

                LogUtils.d(
                    TAG, "syncPlan: error"
                )
            }))
    }
}
