/*
 * Holds the clock-in screen's logic: saving a check-in record either locally or through the remote
 * repository, keeping plan statistics and the running target and goal counts in step, and handling
 * drafts, the newest gallery image and camera pictures. The public entry is doPlanClockIn or
 * savePlanRecord. It routes to savePlanRecordToLocal, which runs createLocalRecord, or to
 * savePlanRecordToRemote, which runs compress, upload and then uploadRecord. Both finish in
 * doSaveRecord and report through _clockInLd. Most disk and network work runs on the io scheduler,
 * and each subscription is added to compositeDisposable so that onCleared can cancel it.
 */
package com.raldato.plan.vm

import android.annotation.SuppressLint
import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.raldato.plan.PlanLogger
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.audio.AudioRecordConfig
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.AudioData
import com.raldato.plan.data.bean.ImageData
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanStatistics
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordDraft
import com.raldato.plan.data.bean.RecordMediaData
import com.raldato.plan.data.bean.RecordTimeClockData
import com.raldato.plan.data.event.ClockInEvent
import com.raldato.plan.data.event.ErrorLogEvent
import com.raldato.plan.data.event.KickLoginEvent
import com.raldato.plan.utils.CameraUtils
import com.raldato.plan.utils.ClipboardUtils
import com.raldato.plan.utils.PlanCreator
import com.raldato.plan.utils.PlanUtils
import com.raldato.plan.utils.UploadMediaUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.util.FileUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.MD5Utils
import com.effective.android.base.util.SharePreferencesUtil
import com.effective.android.base.util.safeSubscribeBy
import com.google.gson.reflect.TypeToken
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.regex.Pattern

class PlanCheckVM : ViewModel() {
    /**
     * Holds the draft, clock-in, latest-image and plan-upload subscriptions so that onCleared can
     * dispose them together.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Carries the clock-in result. A local save posts (record, null) and a local failure posts
     * null. A remote failure posts (null, error message), and a remote success posts the pair the
     * repository emitted.
     */
    private val _clockInLd = MutableLiveData<Pair<Record?, String?>?>()
    fun clockInLd(): LiveData<Pair<Record?, String?>?> = _clockInLd

    private val _draftLd = MutableLiveData<RecordDraft>()
    fun draftLd(): LiveData<RecordDraft> = _draftLd

    private val _latestImgLd = MutableLiveData<ImageData>()
    fun latestImgLd(): LiveData<ImageData> = _latestImgLd

    companion object {
        /**
         * Log tag used by loadDraft.
         */
        const val TAG = "ClockInVM"
    }

    /**
     * Runs on the io scheduler and is given the plan id, as doSaveRecord shows. When no draft is
     * stored, the `!!` throws inside the flowable, so onError deletes a RecordDraft that carries
     * only planId.
     */
    fun deleteDraft(id: String) {
        RxCreator.createFlowable { Repository.get().loadRecordDraft(id)!! }.subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    val recordDraft = RecordDraft().apply {
                        this.planId = id
                    }
                    Repository.get().deleteRecordDraft(recordDraft)
                },
                onNext = {
                    val audioData =
                        GsonUtils.getObj(it.audio, object : TypeToken<AudioData>() {})
                    audioData?.apply {
                        if (isValid) {
                            // Only a valid audio entry has its file deleted. The draft row is
                            // removed in both cases.
                            FileUtils.delete(path!!)
                        }
                    }
                    Repository.get().deleteRecordDraft(it)
                }).addTo(compositeDisposable)

    }

    /**
     * Copies a draft's audio out of its content URI into the transform directory so that the draft
     * keeps its own file. Invalid audio returns an empty AudioData(null) and copies nothing. This
     * is blocking file I/O, so the caller must keep it off the main thread.
     */
    fun copyToSaveDraft(audioData: AudioData): AudioData {
        val context = ContextProvider.getGlobalContext()
        val contentResolver = ContextProvider.getGlobalContext().contentResolver
        var newAudio = AudioData(null)
        if (audioData.isValid) {
            val transformFilePath =
                AudioRecordConfig.getTransformFilePath(context, "")
            FileUtils.mkdirs(transformFilePath)
            val fd = contentResolver.openFileDescriptor(Uri.parse(audioData.uri), "r")
            // Named by the current millis, so two copies made at different moments never share a
            // file.
            val file = File(transformFilePath, "${System.currentTimeMillis()}")
            // use closes the ParcelFileDescriptor after the copy, even if the copy throws.
            fd.use { pfd -> FileUtils.copyFile(pfd?.fileDescriptor, file) }
            newAudio = AudioData(file, audioData.duration).apply {
                this.url = Uri.fromFile(file).toString()
            }
        }
        return newAudio
    }

    /**
     * Clocks in straight from a camera shot. The dual flag picks the temp file CameraUtils
     * provides for dual capture. When no temp file exists, nothing happens.
     */
    fun doCameraClock(plan: PlanInfo, dual: Boolean = false) {
        val path = if (dual) {
            CameraUtils.getTempFileForDual()
        } else {
            CameraUtils.getTempFile()
        }
        path?.let {
            // Optionally copies the shot to the gallery first; see saveCameraPic.
            saveCameraPic(path)
            val imageUrl = Uri.fromFile(it).toString()
            val imgData = ImageData().apply {
                this.imageUri = imageUrl
                this.imagePath = path.absolutePath
                this.imageName = path.name

                val opts = BitmapFactory.Options()
                // Bounds-only decoding fills outWidth, outHeight and outMimeType without
                // allocating the bitmap's pixels.
                opts.inJustDecodeBounds = true
                BitmapFactory.decodeFile(it.absolutePath, opts)

                this.imageWidth = opts.outWidth
                this.imageHeight = opts.outHeight
                this.imageMimeType = opts.outMimeType
            }
            val recordMediaData = RecordMediaData(arrayListOf(imgData), AudioData(null))
            val date = plan.nowClockDate()
            // A camera clock-in always counts as a success, uses the plan's default clock text,
            // and has no poi, timer data or record id.
            savePlanRecord(
                plan.getClockDefaultText(true),
                recordMediaData,
                plan,
                date,
                true,
                null,
                null,
                null
            )
        }
    }

    /**
     * Walks the cursor and stops at the first row whose imagePath points to an existing file, so
     * the result holds zero or one image. A null cursor gives an empty list. A row that fails to
     * parse is skipped and the walk goes on.
     */
    private fun buildLatestImage(cursor: Cursor?): MutableList<ImageData> {
        val list: MutableList<ImageData> = mutableListOf()
        while (cursor?.moveToNext() == true) {
            try {
                val data = ImageData.parse(cursor)
                if (data.imagePath != null) {
                    val file = File(data.imagePath!!)
                    if (file.exists()) {
                        list.add(data)
                        break
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return list
    }

    /**
     * Copies each image and the audio from their content URIs into the app's own image and audio
     * directories, so a local record does not depend on URIs that may later become unreadable.
     */
    private fun copyToFileDir(recordMediaData: RecordMediaData): RecordMediaData {
        val context = ContextProvider.getGlobalContext()
        val picFilePath = FileUtils.getImageFilePath(context)
        val contentResolver = ContextProvider.getGlobalContext().contentResolver

        val listImage = recordMediaData.imgList.map {
            try {
                val fd = contentResolver.openFileDescriptor(Uri.parse(it.imageUri), "r")
                // The image file is named by the MD5 of its URI, so saving the same URI again
                // overwrites the same file instead of adding a copy. Current millis is the
                // fallback name.
                val file = File(
                    picFilePath,
                    MD5Utils.getMD5Str(it.imageUri) ?: System.currentTimeMillis().toString()
                )
                fd.use { pfd -> FileUtils.copyFile(pfd?.fileDescriptor, file) }
                val imageUrl = Uri.fromFile(file).toString()
                val imgData = ImageData().apply {
                    this.url = imageUrl
                    this.imageMimeType = it.imageMimeType
                }
                imgData
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }.filterNotNull()
        var newAudioData = AudioData(null)
        if (recordMediaData.audio.isValid) {
            val audioFilePath = FileUtils.getAudioFilePath(context)
            val fd = contentResolver.openFileDescriptor(Uri.parse(recordMediaData.audio.uri), "r")
            // Audio names mix the URI with the current time, so unlike images each save makes a
            // new file. The audio copy has no try, so a failure here fails the whole save.
            val name = MD5Utils.getMD5Str(recordMediaData.audio.uri!! + System.currentTimeMillis())
                ?: System.currentTimeMillis().toString()
            val file = File(audioFilePath, name)
            fd.use { pfd -> FileUtils.copyFile(pfd?.fileDescriptor, file) }
            newAudioData = AudioData(file, recordMediaData.audio.duration).apply {
                this.url = Uri.fromFile(file).toString()
            }
        }
        return RecordMediaData(listImage, newAudioData)
    }

    /**
     * Builds the Record for a local save on the io thread: it copies media, fills the attributes,
     * recomputes the target count and goal value, and picks the id and creation time. A non-null
     * recordId means an existing record is being edited.
     */
    private fun createLocalRecord(
        recordMediaData: RecordMediaData,
        content: String,
        success: Boolean,
        plan: PlanInfo,
        date: String,
        poi: String?,
        recordTimeClockData: RecordTimeClockData?,
        recordId: String?,
        pickTime: Long?
    ): Record {
        val newRecordData = copyToFileDir(recordMediaData)
        val attributes = PlanCreator.createRecord(
            content,
            newRecordData,
            success
        )
        var oldRecord: Record? = null
        if (recordId != null) {
            // The edited record is read before anything changes, because its previous counts are
            // needed to take its old contribution out of the totals.
            oldRecord = Repository.get().loadRecordById(recordId)
        }
        attributes.planName = plan.title
        attributes.poi = poi
        attributes.timeClockDuration = recordTimeClockData?.duration ?: 0
        attributes.timeClockStartTime = recordTimeClockData?.startTime ?: 0
        attributes.timeClockEndTime = recordTimeClockData?.endTime ?: 0

        // The date string is expected as yyyy-MM-dd. If it does not parse, the record is dated at
        // the start of today.
        val recordDate = DateUtils.parseDate(date, "yyyy-MM-dd")?.time ?: DateUtils.getTodayBegin()

        if (plan.attributes?.planTargetCount != null) {
            attributes.planTargetCount = plan.attributes!!.planTargetCount!!
            var lastPlanRecord: Record? = null
            // The plan's most recent record holds the running total that a new record builds on.
            plan.planId?.let {
                lastPlanRecord = Repository.get().loadMyLastPlanRecord(it)
            }
            if (recordId != null) {
                oldRecord?.let {
                    // Editing starts from the total before this record: the old currentCount minus
                    // the old recordCount. For example, 10 and 3 give a base of 7. If the old
                    // record is not found, the count copied from the plan stays as it is.
                    attributes.planTargetCount?.also { targetCount ->
                        val curCount = it.loadAttributes()?.planTargetCount?.currentCount ?: 0f
                        val recordCount =
                            it.loadAttributes()?.planTargetCount?.recordCount ?: 0f
                        targetCount.currentCount = curCount - recordCount
                    }
                }
            } else {
                lastPlanRecord?.let {planRecord->
                    attributes.planTargetCount?.also {
                        // A new record continues from the latest record's total unless
                        // isResetProgress says the period between that record's date and this one
                        // starts over. In that case the total goes back to 0. With no earlier
                        // record, the plan's own count is kept.
                        if (it.isResetProgress(planRecord.clockInDate, recordDate)) {
                            it.currentCount = 0f
                        } else {
                            it.currentCount =
                                planRecord.loadAttributes()?.planTargetCount?.currentCount ?: 0f
                        }
                    }
                }
            }
            attributes.planTargetCount?.also {
                // countType 1 adds the fixed countPerClock. countType 2 reads the amount from the
                // text. Any other type leaves recordCount and currentCount untouched.
                if (it.countType == 1) {
                    it.recordCount = it.countPerClock
                    it.currentCount += it.recordCount
                } else if (it.countType == 2) {
                    // 正则提取数字(兼容小数)
                    val pattern = Pattern.compile("[0-9]+(\\.[0-9]*)?|[0-9]+")
                    val matcher = pattern.matcher(content)
                    try {
                        if (matcher.find()) {
                            val matcherTxt = matcher.group(0)
                            it.recordCount = matcherTxt?.toFloat() ?: 0f
                            it.currentCount += it.recordCount
                            // an edited older record shifts the running total held by the latest record
                            if (recordId != null && lastPlanRecord != null && recordId != lastPlanRecord!!.recordId) {
                                // When an older record is edited, the latest record's stored total
                                // shifts by the change in this entry. If the old value was 3 and
                                // the new one is 5, the offset is 2. The latest record is
                                // rewritten only when the offset is non-zero.
                                val offset: Float =
                                    it.recordCount - (oldRecord?.loadAttributes()?.planTargetCount?.recordCount
                                        ?: 0f)
                                if (offset != 0f) {
                                    lastPlanRecord?.updateTargetOffset(offset)
                                    Repository.get().insertRecord(lastPlanRecord!!)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        if (plan.attributes?.planGoal != null) {
            attributes.planGoal = plan.attributes!!.planGoal!!
            attributes.planGoal?.also { planGoal ->
                // 正则提取数字(兼容小数)
                try {
                    val pattern = Pattern.compile("[0-9]+(\\.[0-9]*)?|[0-9]+")
                    val matcher = pattern.matcher(content)
                    // The goal value is the first number in the text. Without one, it falls back
                    // to the first record in the plan's recent block whose goal recordCount is
                    // positive.
                    if (matcher.find()) {
                        val matcherTxt = matcher.group(0)
                        planGoal.recordCount = matcherTxt?.toFloat() ?: 0f
                    } else {
                        var lastPageRecords: List<Record>? = null
                        plan.planId?.let {
                            lastPageRecords = Repository.get().loadMyPlanRecordBlock(it)
                        }
                        var foundCount = 0f
                        lastPageRecords?.forEach {
                            // The foundCount check keeps only the first positive value. Later
                            // records in the block cannot overwrite it.
                            if (foundCount == 0f &&
                                (it.loadAttributes()?.planGoal?.recordCount ?: 0f) > 0f
                            ) {
                                foundCount =
                                    it.loadAttributes()!!.planGoal!!.recordCount
                                planGoal.recordCount = foundCount
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        val currentTimeMillis = System.currentTimeMillis()
        // A new record id is the plan id plus a lowercase 16-character MD5 of the current millis.
        val recordIdTmp = "${plan.planId}-${
            MD5Utils.getMD5Str16(currentTimeMillis.toString())?.lowercase()
        }"
        return Record().apply {
            // An edit keeps its id. Its creation time comes from the stored record first, then
            // from the picked time, then from now.
            if (recordId != null) {
                this.recordId = recordId
                this.planId = plan.planId
                this.attributes = GsonUtils.getJsonString(attributes)
                this.clockInDate = recordDate
                this.createTime = oldRecord?.createTime
                    ?: pickTime
                            ?: currentTimeMillis
                this.userId = Sdks.account.uid
            } else {
                this.recordId = recordIdTmp
                this.planId = plan.planId
                this.attributes = GsonUtils.getJsonString(attributes)
                this.clockInDate = recordDate
                // A new record uses the picked time when one is given, otherwise now.
                this.createTime = pickTime ?: currentTimeMillis
                this.userId = Sdks.account.uid
            }
        }
    }

    private fun insertRecord(record: Record) {
        Repository.get().insertRecord(record)
    }

    /**
     * Updates the per-plan counters only for records whose state is 0. The same-day check compares
     * against the current time, not the record's clockInDate.
     */
    private fun updateStatistics(record: Record, plan: PlanInfo, success: Boolean) {
        if (record.state != 0) {
            return
        }
        var statistics = Repository.get().loadPlanStatistics(plan.planId!!)
        // A plan with no statistics yet starts from a fresh object tied to the current user.
        if (statistics == null) {
            statistics = PlanStatistics().apply {
                this.planId = plan.planId
                this.userId = Sdks.account.uid
            }
        }
        val currentTimeMillis = System.currentTimeMillis()
        // The first clock-in of a day stores the time and state, where 0 means success and 1 means
        // failure. It bumps either the success or the failure total and resets today's count to 1.
        if (!DateUtils.isSameDay(currentTimeMillis, statistics.lastClockInTime)) {
            statistics.lastClockInTime = currentTimeMillis
            statistics.lastClockInState = if (success) 0 else 1
            if (success) {
                statistics.checkInNum++
            } else {
                statistics.checkInFailNum++
            }
            statistics.checkInNumOfToday = 1
            Repository.get().insertStatistics(statistics)
        } else if (plan.attributes?.multipleTimesClockInEnabled == true) {
            statistics.lastClockInTime = currentTimeMillis
            statistics.lastClockInState = if (success) 0 else 1
            statistics.checkInNumOfToday++
            Repository.get().insertStatistics(statistics)
        }
    }

    /**
     * Decides between the remote and local save paths. A VIP account always uploads, and otherwise
     * the plan's own isRecordUpload flag decides.
     */
    private fun isUploadRecord(plan: PlanInfo): Boolean {
        if (Sdks.account.isVip) {
            return true
        }
        return plan.isRecordUpload
    }

    @WorkerThread
    private fun doSaveRecord(record: Record, plan: PlanInfo, success: Boolean, content: String) {
        updateStatistics(record, plan, success)
        insertRecord(record)
        deleteDraft(plan.planId!!)
        Repository.get().insertSetting("clockText:${plan.planId}", content)
    }

    /**
     * The remote counterpart of createLocalRecord. It builds the same attributes from already
     * uploaded media and hands them to Repository.savePlanRecord, which returns the save as a
     * Flowable of (record, message).
     */
    private fun uploadRecord(
        content: String,
        recordMediaData: RecordMediaData,
        plan: PlanInfo,
        date: String,
        success: Boolean,
        poi: String?,
        recordTimeClockData: RecordTimeClockData?,
        recordId: String?,
        pickTime: Long?
    ): Flowable<Pair<Record?, String?>> {
        val attributes = PlanCreator.createRecord(
            content,
            recordMediaData,
            success
        )

        attributes.planName = plan.title
        attributes.poi = poi
        attributes.timeClockDuration = recordTimeClockData?.duration ?: 0
        attributes.timeClockStartTime = recordTimeClockData?.startTime ?: 0
        attributes.timeClockEndTime = recordTimeClockData?.endTime ?: 0
        // Company plans tag the record with the group organisation id.
        if (plan.type == PlanUtils.TYPE_COMPANY) {
            attributes.groupid = plan.groupOrgId
        }
        // startOfDay is copied only when the plan sets a positive value.
        if ((plan.attributes?.startOfDay ?: 0) > 0) {
            attributes.startOfDay = plan.attributes?.startOfDay!!
        }
        var lastPlanRecord: Record? = null
        val recordDate = DateUtils.parseDate(date, "yyyy-MM-dd")?.time ?: DateUtils.getTodayBegin()

        // Target-count handling matches the local path: edits start from the old total minus the
        // old entry, and new records continue from the latest record or reset.
        if (plan.attributes?.planTargetCount != null) {
            attributes.planTargetCount = plan.attributes!!.planTargetCount
            plan.planId?.let {
                lastPlanRecord = Repository.get().loadMyLastPlanRecord(it)
            }
            var oldRecord: Record? = null
            if (recordId != null) {
                oldRecord = Repository.get().loadRecordById(recordId)
            }
            if (recordId != null) {
                oldRecord?.let {
                    attributes.planTargetCount?.also { targetCount ->
                        val curCount = it.loadAttributes()?.planTargetCount?.currentCount ?: 0f
                        val recordCount =
                            it.loadAttributes()?.planTargetCount?.recordCount ?: 0f
                        targetCount.currentCount = curCount - recordCount
                    }
                }
            } else {
                lastPlanRecord?.let {planRecord->
                    attributes.planTargetCount?.also {
                        if (it.isResetProgress(planRecord.clockInDate, recordDate)) {
                            it.currentCount = 0f
                        } else {
                            it.currentCount =
                                planRecord.loadAttributes()?.planTargetCount?.currentCount ?: 0f
                        }
                    }
                }
            }
            attributes.planTargetCount?.also {
                if (it.countType == 1) {
                    it.recordCount = it.countPerClock
                    it.currentCount += it.recordCount
                } else if (it.countType == 2) {
                    // 正则提取数字(兼容小数)
                    val pattern = Pattern.compile("[0-9]+(\\.[0-9]*)?|[0-9]+")
                    val matcher = pattern.matcher(content)
                    try {
                        if (matcher.find()) {
                            val matcherTxt = matcher.group(0)
                            it.recordCount = matcherTxt?.toFloat() ?: 0f
                            it.currentCount += it.recordCount
                            // an edited older record shifts the running total held by the latest record
                            if (recordId != null && lastPlanRecord != null && recordId != lastPlanRecord!!.recordId) {
                                val offset: Float =
                                    it.recordCount - (oldRecord?.loadAttributes()?.planTargetCount?.recordCount
                                        ?: 0f)
                                if (offset != 0f) {
                                    lastPlanRecord?.updateTargetOffset(offset)
                                    Repository.get().insertRecord(lastPlanRecord!!)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        if (plan.attributes?.planGoal != null) {
            attributes.planGoal = plan.attributes!!.planGoal
            // 正则提取数字(兼容小数)
            attributes.planGoal?.also { planGoal ->
                try {
                    val pattern = Pattern.compile("[0-9]+(\\.[0-9]*)?|[0-9]+")
                    val matcher = pattern.matcher(content)
                    if (matcher.find()) {
                        val matcherTxt = matcher.group(0)
                        planGoal.recordCount = matcherTxt?.toFloat() ?: 0f
                    } else {
                        var lastPageRecords: List<Record>? = null
                        plan.planId?.let {
                            lastPageRecords = Repository.get().loadMyPlanRecordBlock(it)
                        }
                        var foundCount = 0f
                        lastPageRecords?.forEach {
                            if (foundCount == 0f && (it.loadAttributes()?.planGoal?.recordCount
                                    ?: 0f
                                        ) > 0f
                            ) {
                                foundCount =
                                    it.loadAttributes()!!.planGoal!!.recordCount
                                planGoal.recordCount = foundCount
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The record id, upload error message and picked time go along with the attributes, so the
        // repository can treat the call as an edit and keep any media error.
        val saveRecords = Repository.get().savePlanRecord(
            plan.planId!!,
            attributes,
            date,
            recordId,
            recordMediaData.errorMessage,
            pickTime
        )
        return saveRecords
    }

    /**
     * Entry point for a clock-in. A personal plan that has not been uploaded yet is uploaded
     * first, so the record has a remote plan to attach to. Other plans save at once.
     */
    fun doPlanClockIn(
        content: String,
        recordMediaData: RecordMediaData,
        plan: PlanInfo,
        date: String,
        success: Boolean,
        poi: String?,
        recordTimeClockData: RecordTimeClockData?,
        recordId: String? = null,
        pickTime: Long? = null
    ) {
        if (plan.isUpload || plan.type != PlanUtils.TYPE_PERSONAL) {
            savePlanRecord(
                content,
                recordMediaData,
                plan,
                date,
                success,
                poi,
                recordTimeClockData,
                recordId,
                pickTime
            )
        } else {
            val disposable = com.raldato.plan.data.Repository.get().uploadPlan(plan)
                .map {
                    // Response code 101 posts a KickLoginEvent. The record save below still runs.
                    if (it.errorCode == 101) {
                        EventbusUtils.post(KickLoginEvent())
                    }
                    if (it.isSuccess) {
                        // Only a successful upload marks the plan as uploaded, so a failed
                        // response triggers another upload attempt at the next clock-in.
                        com.raldato.plan.data.Repository.get().updatePlanUpload(plan.planId!!, true)
                    }
                }.compose(com.effective.android.base.rxjava.RxSchedulers.flowableIoToMain())
                .subscribeBy(onError = {
                    it.printStackTrace()
                    EventbusUtils.post(ErrorLogEvent(PlanLogger.getUploadPlanError(plan, it.message)))
                }) {
                    // Runs on the main thread after any response, successful or not. A thrown
                    // error skips the save and posts nothing to _clockInLd, only an ErrorLogEvent.
                    savePlanRecord(
                        content,
                        recordMediaData,
                        plan,
                        date,
                        success,
                        poi,
                        recordTimeClockData,
                        recordId,
                        pickTime
                    )
                }
            compositeDisposable.add(disposable)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels all pending work that was added to compositeDisposable, including saves still in
        // flight.
        compositeDisposable.dispose()
    }

    fun insertDraft(draft: RecordDraft) {
        // Writes the draft on the io scheduler. Errors are only printed.
        RxCreator.createFlowable {
            Repository.get().insertRecordDraft(draft)
        }.subscribeOn(Schedulers.io()).safeSubscribeBy(onError = {
            it.printStackTrace()
        }, onNext = {})
    }

    fun loadDraft(planId: String) {
        // A missing draft makes the `!!` throw, which reaches onError. _draftLd is then left
        // unchanged.
        RxCreator.createFlowable { Repository.get().loadRecordDraft(planId)!! }.subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    LogUtils.d(TAG, "loadDraft: 加载草稿异常 ${it.message}")
                    it.printStackTrace()
                },
                onNext = {
                    _draftLd.postValue(it)
                }).addTo(compositeDisposable)
    }

    fun loadLatestImage(cursor: Cursor?) {
        // The cursor is read on the io scheduler. Only a found image is posted, so an empty result
        // leaves _latestImgLd unchanged.
        RxCreator.createFlowable { buildLatestImage(cursor) }.subscribeOn(Schedulers.io()).subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onNext = {
                    if (it.isNotEmpty()) {
                        _latestImgLd.postValue(it[0])
                    }
                }).addTo(compositeDisposable)
    }

    @SuppressLint("CheckResult")
    fun saveCameraPic(file: File?) {
        val globalContext = ContextProvider.getGlobalContext()
        // Copies the picture to the gallery only when the camera_setting_save_pic preference is
        // on, which defaults to off. The copy is named by the current millis.
        if (SharePreferencesUtil.getBoolean(
                globalContext,
                "camera_setting_save_pic",
                false
            ) && file != null
        ) {
            RxCreator.createFlowable {
                FileUtils.savePicFile(file, "${System.currentTimeMillis()}.jpg")
            }.compose(RxSchedulers.flowableIoToMain()).subscribe({
                // Runs on the main thread after the io copy. It registers the saved file with
                // MediaStore and shows a success toast.
                FileUtils.insertPicMediaStore(globalContext, it)
                ToastUtils.show(
                    globalContext,
                    globalContext.getString(R.string.save_success)
                )
            }, { error ->
                error.printStackTrace()
                ToastUtils.show(
                    globalContext,
                    globalContext.getString(R.string.save_failed)
                )
            })
        }
    }

    /**
     * Routes a clock-in to the remote or the local save path according to isUploadRecord. Both
     * paths report through _clockInLd.
     */
    fun savePlanRecord(
        content: String,
        recordMediaData: RecordMediaData,
        plan: PlanInfo,
        date: String,
        success: Boolean,
        poi: String?,
        recordTimeClockData: RecordTimeClockData?,
        recordId: String? = null,
        pickTime: Long? = null
    ) {
        if (isUploadRecord(plan)) {
            // 如果是VIP或者配置了上传，那么上传动态
            savePlanRecordToRemote(
                content,
                recordMediaData,
                plan,
                date,
                success,
                poi,
                recordTimeClockData,
                recordId,
                pickTime
            )
        } else {
            savePlanRecordToLocal(
                content,
                recordMediaData,
                plan,
                date,
                success,
                poi,
                recordTimeClockData,
                recordId,
                pickTime
            )
        }
    }

    private fun savePlanRecordToLocal(
        content: String,
        recordMediaData: RecordMediaData,
        plan: PlanInfo,
        date: String,
        success: Boolean,
        poi: String?,
        recordTimeClockData: RecordTimeClockData?,
        recordId: String?,
        pickTime: Long?
    ) {
        // The record is built, stored and announced on the io thread. The LiveData post happens
        // only after doSaveRecord and the ClockInEvent in doOnNext.
        val disposable = RxCreator.createFlowable {
            createLocalRecord(
                recordMediaData,
                content,
                success,
                plan,
                date,
                poi,
                recordTimeClockData,
                recordId,
                pickTime
            )
        }.doOnNext {
            doSaveRecord(it, plan, success, content)
            EventbusUtils.post(ClockInEvent())
        }.subscribeOn(Schedulers.io()).subscribeBy(onError = {
            it.printStackTrace()
            _clockInLd.postValue(null)
        }) {
            _clockInLd.postValue(Pair(it, null))
        }
        compositeDisposable.add(disposable)
    }

    private fun savePlanRecordToRemote(
        content: String,
        recordMediaData: RecordMediaData,
        plan: PlanInfo,
        date: String,
        success: Boolean,
        poi: String?,
        recordTimeClockData: RecordTimeClockData?,
        recordId: String?,
        pickTime: Long?
    ) {
        // The compressor's emitted value is not passed on. The upload receives recordMediaData
        // itself, and its result becomes the media that uploadRecord records.
        val disposable = RxCreator.createFlowable { UploadMediaUtils.compressor(recordMediaData) }
            .flatMap {
                UploadMediaUtils.upload(recordMediaData)
            }.flatMap {
                uploadRecord(
                    content,
                    it,
                    plan,
                    date,
                    success,
                    poi,
                    recordTimeClockData,
                    recordId,
                    pickTime
                )
            }.doOnNext {
                val first = it.first
                // An edit copies ping and zan from the stored record onto the returned one, so
                // those values survive when it is written back locally.
                if (recordId != null) {
                    val oldRecord = Repository.get().loadRecordById(recordId)
                    first?.ping = oldRecord?.ping
                    first?.zan = oldRecord?.zan
                }
                // A response without a record skips the local save and the event, but the pair is
                // still posted.
                if (first != null) {
                    doSaveRecord(first, plan, success, content)
                    EventbusUtils.post(ClockInEvent())
                }
            }.subscribeOn(Schedulers.io()).subscribeBy(onError = {
                it.printStackTrace()
                _clockInLd.postValue(Pair(null, it.message))
            }) {
                _clockInLd.postValue(it)
            }
        compositeDisposable.add(disposable)
    }

    @SuppressLint("CheckResult")
    fun sendMoment(content: String, imgList: List<ImageData>) {
        val context = ContextProvider.getGlobalContext()
        if (imgList.isEmpty()) {
            ToastUtils.show(
                context,
                ContextProvider.getGlobalApplication()
                    .getString(R.string.plancheckvm_send_circle_of_friends_missing_pictures)
            )
            return
        }
        if (TextUtils.isEmpty(imgList[0].imagePath)) {
            ToastUtils.show(
                context,
                context.getString(R.string.plancheckvm_send_circle_of_friends_missing_pictures)
            )
            return
        }
        ClipboardUtils.clipboardCopyText(context, content)
        ToastUtils.show(
            context,
            context.getString(R.string.plancheckvm_you_have_copied_text_of_punch_in_and_pasted_it_in_your_circle_of_friends)
        )
    }
}
