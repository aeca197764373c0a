/*
 * Keeps a plan's reminder times for one screen in step with local storage and the server. Adding
 * and deleting run on the io scheduler and only log their outcome. loadRemindTimeByPlan replaces
 * the cached list and publishes a copy through remindsLd. syncRemindGet merges server reminders
 * with stored ones by key, saves them all and reports the ones missing from remindsLd through
 * syncAddRemindsLd, so that comparison depends on a load having posted first. The TaRemind helpers
 * build lists for a plan's attributes, and syncRemindUpload sends a list as a JSON array.
 */
package com.raldato.plan.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.RemindTime
import com.raldato.plan.data.bean.TaRemind
import com.raldato.plan.utils.RemindUtils
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.LogUtils
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject

class RemindTimeActivityVm:CommonVM() {

    private val _remindsLd = MutableLiveData<List<RemindTime>>()
    /**
     * Working copy that is cleared and refilled on each load; observers always get a new ArrayList
     * built from it, so a later reload does not change a list they already hold.
     */
    private val _data = ArrayList<RemindTime>()

    fun addRemind(remindTime: RemindTime) {
        // The insert is wrapped in a Flowable so it runs on an io thread, and the disposable is
        // handed to addDispose.
        val disposable = RxCreator.createFlowable {
            Repository.get().insertRemindTime(remindTime)
        }.subscribeOn(Schedulers.io())
                .subscribe({
                    LogUtils.d(TAG, "addRemind: success:$it")
                }, {
                    it.printStackTrace()
                    LogUtils.d(TAG, "addRemind: error")
                })
        addDispose(disposable)
    }

    fun delRemind(remindTime: RemindTime) {
        val disposable = RxCreator.createFlowable {
            Repository.get().deleteRemindTime(remindTime)
        }.subscribeOn(Schedulers.io())
                .subscribe({
                    LogUtils.d(TAG, "removeRemindTime: success:$it")
                }, {
                    it.printStackTrace()
                    LogUtils.d(TAG, "removeRemindTime: error")
                })
        addDispose(disposable)
    }

    ///////////////云端同步
    fun getDeleteRemindForTaInfo(dayFrequency:String, hourTime:String, minuteTime:String, strongRemind:Boolean, planInfo: PlanInfo): ArrayList<TaRemind> {
        val list = ArrayList<TaRemind>()
        // Keeps each existing entry that differs from the given values in at least one of the four
        // fields, so entries matching all four are dropped; dayFrequency is compared after
        // conversion to Int. Without attributes or taRemind the result is empty.
        planInfo.attributes?.taRemind?.let {taRemind->
            list.addAll(taRemind.filter {
                it.dayFrequency != RemindUtils.dayFrequencyConvertToInt(dayFrequency)
                        || it.hourTime != hourTime
                        || it.minuteTime != minuteTime
                        || it.strongRemind != strongRemind
            })
        }
        return list
    }

    fun getRemindForTaInfo(dayFrequency:String, hourTime:String, minuteTime:String, strongRemind:Boolean, planInfo: PlanInfo): ArrayList<TaRemind> {
        val taRemind = TaRemind()
        taRemind.dayFrequency =  RemindUtils.dayFrequencyConvertToInt(dayFrequency)
        taRemind.hourTime = hourTime
        taRemind.minuteTime = minuteTime
        taRemind.strongRemind = strongRemind
        // Only the new entry gets a fresh timestamp; copied entries keep theirs.
        taRemind.updateTime = System.currentTimeMillis()

        val list = ArrayList<TaRemind>()
        if (planInfo.attributes?.taRemind != null) {
            planInfo.attributes?.taRemind?.let {taRemindList ->
               list.addAll(taRemindList)
            }
        }
        // Appended after the existing entries with no duplicate check, so the same values added
        // twice give two entries.
        list.add(taRemind)
        return list
    }

    fun loadRemindTimeByPlan(planId: String) {
        val disposable = Repository.get().loadRemindTimeByPlan(planId)
                .compose(RxSchedulers.flowableIoToMain())
                .subscribe({
                    LogUtils.d(TAG, "loadRemind: success:${it.size}")
                    _data.clear()
                    _data.addAll(it)

                    // postValue lets this run off the main thread, and the copy keeps _data
                    // private.
                    _remindsLd.postValue(ArrayList(_data))
                }, {
                    it.printStackTrace()
                    LogUtils.d(TAG, "loadRemind: error")
                })
        addDispose(disposable)
    }

    fun remindsLd(): LiveData<List<RemindTime>?> {
        return _remindsLd
    }

    val syncAddRemindsLd = MutableLiveData<List<RemindTime>?>()
    //////////////////////////////////////同步服务器
    fun syncRemindGet(planInfo: PlanInfo?) {
        planInfo?.planId?.let {
            val flowable = Repository.get().getRemind(it).subscribeOn(Schedulers.io())
            addDispose(flowable.subscribeBy(onError = {
                it.printStackTrace()
            }, onNext = { it ->
                if (it.isSuccess()) {
                    val remindTimeList = ArrayList<RemindTime>()
                    // Stored reminders for the plan, read synchronously on the io thread and
                    // indexed by key; if keys repeat, associateBy keeps the last one.
                    val held = Repository.get().loadRemindTimeByPlanSync(planInfo.planId!!).associateBy { it.key }
                    if (it.data != null && it.data?.isJsonArray == true) {
                        it.data?.asJsonArray?.forEach { element ->
                            val taReminds = element.asJsonObject
                            val dayFrequency = taReminds["dayFrequency"].asInt
                            val day = RemindUtils.convertIntDayFrequency(dayFrequency)
                            val hour = taReminds["hourTime"].asString
                            val minuteTime = taReminds["minuteTime"].asString
                            val isStrongRemind = taReminds["strongRemind"].asBoolean

                            // Same key layout as stored entries, e.g. plan "p1", hour "08", minute
                            // "30" gives "p1#D#08#30" with D the converted day, so it can find the
                            // held copy.
                            val key = "${planInfo.planId!!}#${day}#${hour}#${minuteTime}"
                            // When a stored entry has this key, its open state, event id and ta
                            // mark are kept; otherwise open is true, event id 0 and ta false.
                            val remindTime = RemindTime(key,
                                    planInfo.planId,
                                    planInfo.title,
                                    planInfo.assetId,
                                    day,
                                    hour,
                                    minuteTime,
                                    held[key]?.open ?: true,
                                    held[key]?.eventId ?: 0L,
                                    isStrongRemind,
                                    held[key]?.ta ?: false)
                            remindTimeList.add(remindTime)
                        }
                    }

                    // Only reminders not already shown locally are reported as newly added
                    val addList = ArrayList<RemindTime>()
                    remindTimeList.forEach {
                        // If remindsLd has never received a value, this expression is null rather
                        // than false, so no entry counts as new.
                        if (_remindsLd.value?.map { it.key }?.contains(it.key) == false) {
                            addList.add(it)
                        }
                    }
                    if (addList.isNotEmpty()) {
                        syncAddRemindsLd.postValue(addList)
                    }

                    // Entries are saved even when none are new, so local copies take the server
                    // values but keep their own open state, event id and TA mark.
                    if (remindTimeList.isNotEmpty()) {
                        Repository.get().insertRemindTimeList(remindTimeList)
                    }
                }
            }))
        }
    }

    fun syncRemindUpload(planId: String, remindList: List<RemindTime>) {
        val uploadArray = JSONArray()
        remindList.forEach {
            val remindObj = JSONObject()
            // dayFrequency goes back to Int, as in the TaRemind helpers, and the strong field is
            // sent as strongRemind.
            remindObj.put("dayFrequency", RemindUtils.dayFrequencyConvertToInt(it.dayFrequency))
            remindObj.put("hourTime", it.hourTime)
            remindObj.put("minuteTime", it.minuteTime)
            remindObj.put("strongRemind", it.strong)
            uploadArray.put(remindObj)
        }
        val flowable = Repository.get().setRemind(planId, uploadArray.toString())
                .compose(RxSchedulers.flowableIoToMain())
        flowable.subscribeBy(onError = {
            it.printStackTrace()
        }, onNext = {
            it.isSuccess()
        })
    }

    companion object {
        const val TAG = "RemindTimeActivityVm"
    }
}
