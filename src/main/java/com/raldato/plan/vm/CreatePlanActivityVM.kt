/*
 * Backs the create and edit plan screen by saving plans with their PlanExt records and managing
 * the plan's calendar reminders. Visitor accounts only write both records to the local Repository.
 * Signed-in accounts first upload the plan, mark it uploaded on success, and then write both
 * records locally whatever the server answered. Results reach the screen through LiveData posted
 * from background threads, and failures are also broadcast on the event bus as ErrorLogEvent or
 * KickLoginEvent. loadRemind fills the in-memory reminder list that modifyRemindName later uses to
 * retitle calendar events, so it must run first for renames to reach them.
 */
package com.raldato.plan.vm

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.raldato.plan.PlanLogger
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanExt
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.RemindTime
import com.raldato.plan.data.event.ErrorLogEvent
import com.raldato.plan.data.event.KickLoginEvent
import com.raldato.plan.utils.CalenderRemindUtils
import com.raldato.plan.utils.PlanUtils
import com.ds.permission.PermissionConfig
import com.ds.permission.PermissionManager
import com.ds.permission.ResultCall
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.util.LogUtils
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.Calendar

/**
 * 创建计划
 */
class CreatePlanActivityVM : CommonVM() {

    //上传计划结果
    private val _createLd = MutableLiveData<Boolean>()

    /**
     * Exposes the create result read-only: true after a server success or a visitor's local save,
     * false on failure.
     */
    fun createLd(): LiveData<Boolean> {
        return _createLd
    }

    //提醒记录
    private val remindTimeList = mutableListOf<RemindTime>()

    /**
     * Returns the backing list itself rather than a copy, so callers see entries that loadRemind
     * adds later.
     */
    fun getRemindTimeList(): List<RemindTime> {
        return remindTimeList
    }

    //更新计划结果
    private val _editLd = MutableLiveData<Boolean>()

    fun editLd(): LiveData<Boolean> {
        return _editLd
    }

    //查找出提醒总数
    private val _remindCountLd = MutableLiveData<Int>()

    /**
     * Receives the number of reminders that loadRemind found for the plan.
     */
    fun remindCountLd(): LiveData<Int> {
        return _remindCountLd
    }

    //新增计划提醒
    private val _remindAddLd = MutableLiveData<RemindTime>()

    /**
     * Carries a reminder that checkAndAddRemind has just created; at that point it is not yet
     * stored in the database.
     */
    fun remindAddLd(): LiveData<RemindTime> {
        return _remindAddLd
    }

    /**
     * 上传计划,然后插入本地数据库
     */
    fun createPlan(planInfo: PlanInfo, ext: PlanExt) {
        // Visitors skip the network: both records go straight into the local database on the io
        // scheduler, and any thrown error posts false.
        if (Sdks.account.isVisitor) {
            addDispose(
                RxCreator.createFlowable {
                    Repository.get().insertPlan(planInfo)
                    Repository.get().insertPlanExt(ext)
                }.subscribeOn(Schedulers.io()).subscribeBy(onNext = {
                    _createLd.postValue(true)
                }, onError = {
                    it.printStackTrace()
                    _createLd.postValue(false)
                })
            )
        } else {
            addDispose(
                Repository.get().uploadPlan(planInfo).doOnNext {
                    if (it.isSuccess) {
                        planInfo.isUpload = true
                    }
                    // isUpload is set to true only on success and is otherwise left as given; the
                    // plan is stored locally either way.
                    Repository.get().insertPlan(planInfo)

                    //最大操作顺序
                    val queryTodayOperationOrder =
                        (Repository.get().queryMaxOperationOrder(true)?.operationTodayOrder
                            ?: 0f) + 128f
                    // Both orders put the new plan after every existing one: each is the stored
                    // maximum plus 128, so a maximum of 256 gives 384 and an empty result gives
                    // 128; the today and whole-list values come from separate queries.
                    val queryWholeOperationOrder =
                        (Repository.get()
                            .queryMaxOperationOrder(false)?.operationOrder ?: 0f) + 128f
                    // The orders are written into ext before insertPlanExt below, so the stored
                    // PlanExt carries them.
                    ext.operationTodayOrder = queryTodayOperationOrder
                    ext.operationOrder = queryWholeOperationOrder
                    LogUtils.i(
                        "operateOrder",
                        "queryTodayOperationOrder=$queryTodayOperationOrder queryWholeOperationOrder=$queryWholeOperationOrder"
                    )
                    Repository.get().insertPlanExt(ext)
                }.subscribeOn(Schedulers.io()).subscribeBy(onNext = {
                    when {
                        // The first matching branch wins: success posts true, error code 101 only
                        // posts KickLoginEvent and leaves _createLd without a value, and any other
                        // failure posts false and logs the server message.
                        it.isSuccess -> {
                            _createLd.postValue(true)
                        }
                        Sdks.account.isVisitor -> {  //游客的话不用上传成功也成功
                            _createLd.postValue(true)
                        }
                        it.errorCode == 101 -> {
                            EventbusUtils.post(KickLoginEvent())
                        }
                        else -> {
                            _createLd.postValue(false)
                            EventbusUtils.post(
                                ErrorLogEvent(
                                    PlanLogger.getUploadPlanError(
                                        planInfo,
                                        it.postErrorMsg
                                    )
                                )
                            )
                        }
                    }
                }, onError = {
                    it.printStackTrace()
                    _createLd.postValue(false)
                    EventbusUtils.post(
                        ErrorLogEvent(
                            PlanLogger.getUploadPlanError(
                                planInfo,
                                it.message
                            )
                        )
                    )
                })
            )
        }
    }

    /**
     * 更新计划,然后插入本地数据库
     */
    fun editPlan(planInfo: PlanInfo, ext: PlanExt) {
        // Uses the same split as createPlan, with visitors writing locally only.
        if (Sdks.account.isVisitor) {
            addDispose(
                RxCreator.createFlowable {
                    Repository.get().insertPlan(planInfo)
                    Repository.get().insertPlanExt(ext)
                }.subscribeOn(Schedulers.io()).subscribeBy(onNext = {
                    _editLd.postValue(true)
                }, onError = {
                    it.printStackTrace()
                    _editLd.postValue(false)
                })
            )
        } else {
            // Unlike createPlan, editing keeps ext's existing operation orders, because no maximum
            // is queried here.
            addDispose(
                Repository.get().uploadPlan(planInfo).doOnNext {
                    if (it.isSuccess) {
                        planInfo.isUpload = true
                    }
                    Repository.get().insertPlan(planInfo)
                    Repository.get().insertPlanExt(ext)
                }.subscribeOn(Schedulers.io()).subscribeBy(onNext = {
                    when {
                        // Error code 101 only posts KickLoginEvent and gives _editLd no value;
                        // every other non-success posts false and logs the server message.
                        it.isSuccess -> {
                            _editLd.postValue(true)
                        }
                        it.errorCode == 101 -> {
                            EventbusUtils.post(KickLoginEvent())
                        }
                        else -> {
                            _editLd.postValue(false)
                            EventbusUtils.post(
                                ErrorLogEvent(
                                    PlanLogger.getUploadPlanError(
                                        planInfo,
                                        it.postErrorMsg
                                    )
                                )
                            )
                        }
                    }
                }, onError = {
                    it.printStackTrace()
                    _editLd.postValue(false)
                    EventbusUtils.post(
                        ErrorLogEvent(
                            PlanLogger.getUploadPlanError(
                                planInfo,
                                it.message
                            )
                        )
                    )
                })
            )
        }
    }

    /**
     * 计划名称修改后，更新提醒名称
     */
    fun modifyRemindName(planInfo: PlanInfo) {
        // Does nothing unless reminders were loaded and the new title is non-empty.
        if (remindTimeList.isNotEmpty() && !planInfo.title.isNullOrEmpty()) {
            // The list is copied so that the background loop does not iterate remindTimeList while
            // the main thread may add to it.
            val reminds = remindTimeList.toList()
            RxCreator.createFlowable {
                // Renames the stored reminders first and then each calendar event by its saved
                // eventId; planId must be non-null.
                Repository.get().updateRemindName(planInfo.planId!!, planInfo.title!!)
                reminds.forEach {
                    CalenderRemindUtils.updateEventTitleById(it.eventId, planInfo.title!!)
                }
            }
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onNext = {},
                    onError = {
                        it.printStackTrace()
                    }
                )
        }
    }

    /**
     * Appends the plan's reminders to remindTimeList without clearing it, and posts how many came
     * back in this load.
     */
    fun loadRemind(planId: String) {
        addDispose(
            Repository.get().loadRemindTimeByPlan(planId)
                .compose(RxSchedulers.flowableIoToMain())
                .subscribe({
                    _remindCountLd.postValue(it.size)
                    remindTimeList.addAll(it)
                }, {
                    it.printStackTrace()
                })
        )
    }

    /**
     * 还没有任何提醒时，添加一条日历提醒
     */
    fun checkAndAddRemind(activity: AppCompatActivity, planInfo: PlanInfo) {
        // Queries all reminders, not just this plan's, so the default reminder is added only when
        // none exist at all.
        addDispose(
            RxCreator.createFlowable {
                Repository.get().loadRemindTime()
            }
                .compose(RxSchedulers.flowableIoToMain())
                .subscribe({ result ->
                    LogUtils.d("CreatePlanActivityVM", "checkAndAddRemind:result=${result.size}")
                    if (result.size < 1) {
                        // Only plans with frequencyType 0 that are not TYPE_SUPERVISE get the
                        // default reminder; every other plan ends here without any effect.
                        if (planInfo.frequencyType == 0
                            &&
                            planInfo.type != PlanUtils.TYPE_SUPERVISE
                        ) { //计划日提醒
                            // Calendar read and write permissions are requested first; the
                            // reminder is built only in granted, and denied does nothing.
                            PermissionManager.get().inject(activity)
                                .request(object : ResultCall {
                                    override fun granted() {
                                        val frequencyType =
                                            CalenderRemindUtils.EVERYDAY
                                        // The reminder repeats every day at the current time of
                                        // day. Its id joins planId, frequency, hour and minute
                                        // with '#' and no padding, so at 09:05 the hour is 9 and
                                        // the minutes are 5.
                                        val instance = Calendar.getInstance()
                                        val hour = instance.get(Calendar.HOUR_OF_DAY).toString()
                                        val minutes = instance.get(Calendar.MINUTE).toString()
                                        val remindTime = RemindTime(
                                            "${planInfo.planId}#$frequencyType#$hour#$minutes",
                                            planInfo.planId,
                                            planInfo.title,
                                            planInfo.assetId,
                                            frequencyType,
                                            hour,
                                            minutes,
                                            true,
                                            0L,
                                            false,
                                            false
                                        )
                                        // The string fields are parsed back to Int for the
                                        // calendar call, and the null check below skips event
                                        // creation if any value is missing.
                                        val hourTime: Int? =
                                            remindTime.hourTime?.toInt()
                                        val minuteTime: Int? =
                                            remindTime.minuteTime?.toInt()
                                        if (null != remindTime.dayFrequency && hourTime != null && minuteTime != null) {
                                            // Creates the calendar event; the returned id is kept
                                            // on the reminder so that modifyRemindName can retitle
                                            // the event later.
                                            val eventId = CalenderRemindUtils.addCalendarContract(
                                                ContextProvider.globalApplication,
                                                remindTime.planName,
                                                remindTime.planId,
                                                remindTime.dayFrequency!!,
                                                hourTime,
                                                minuteTime
                                            )
                                            remindTime.eventId = eventId
                                            remindTime.open = true
                                            ToastUtils.show(
                                                ContextProvider.globalApplication,
                                                ContextProvider.globalApplication.getString(R.string.remindutils_reminder_has_been_opened_for_you_first)
                                            )
                                            // Hands the reminder to the screen; storing it is left
                                            // to addCreatePlanRemind.
                                            _remindAddLd.postValue(remindTime)
                                        }
                                    }

                                    override fun denied(never: Boolean) {
                                    }
                                }
                                    , PermissionConfig.Builder().addPermission(
                                        arrayOf(
                                            Manifest.permission.READ_CALENDAR,
                                            Manifest.permission.WRITE_CALENDAR
                                        )
                                    ).setExplanation(activity.getString(R.string.base_permission_calendar_introduct))
                                    .build()
                                )
                        }
                    }

                }, {
                    it.printStackTrace()
                })
        )
    }

    /**
     * 更新计划奖励
     *
     * @param planInfo PlanInfo
     * @return Unit
     */
    fun addUpdateReward(planInfo: PlanInfo) {
        // A plan without a reward makes no repository call; otherwise planId must be non-null.
        if (planInfo.reward == null) {
            return
        }
        addDispose(
            Repository.get().addUpdateReward(planInfo.planId!!, planInfo.reward!!)
                .compose(RxSchedulers.flowableIoToMain())
                .subscribe({

                }, {
                    it.printStackTrace()
                })
        )
    }

    /**
     * Inserts one reminder on the io scheduler and only logs the outcome; nothing is posted to
     * LiveData.
     */
    fun addCreatePlanRemind(remindTime: RemindTime) {
        addDispose(
            RxCreator.createFlowable {
                Repository.get().insertRemindTime(remindTime)
            }.compose(RxSchedulers.flowableIoToMain())
                .subscribe({
                    LogUtils.d("CreatePlanActivityVM", "addRemind: success:$it")
                }, {
                    it.printStackTrace()
                    LogUtils.d("CreatePlanActivityVM", "addRemind: error")
                })
        )
    }
}
