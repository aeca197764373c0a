/*
 * Loads achievement and statistics data for a plan and tags each result with the caller's index,
 * so observers can tell which request a result answers. getPlanAchieve chains the achieve response
 * into a user lookup for the clocked-in ids. getPlanStatistics loads records from a start time a
 * number of days back. Both subscriptions are collected in one CompositeDisposable that destory
 * disposes.
 */
package com.raldato.plan.vm

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.HandledAchieve
import com.raldato.plan.data.bean.HandledStatistics
import com.raldato.plan.data.bean.PlanAchieve
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.data.state.PlanState
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.LogUtils
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class PlanAchieveVM : ViewModel() {

    val composDisposable = CompositeDisposable()

    /**
     * The Int is the caller's index, and a null HandledAchieve marks a failed load for that index.
     */
    private val _achieveData = MutableLiveData<Pair<Int, HandledAchieve?>>()

    fun addDispose(disposable: Disposable) {
        composDisposable.add(disposable)
    }

    /**
     * Once the CompositeDisposable is disposed, any subscription passed to addDispose afterwards
     * is disposed at once.
     */
    fun destory() {
        composDisposable.dispose()
    }

    fun getAchieveData(): LiveData<Pair<Int, HandledAchieve?>> = _achieveData

    @SuppressLint("CheckResult")
    fun getPlanAchieve(index: Int, planId: String, plantype: Int, days: Int) {
        // flatMap turns one response into a second request. A failed response throws, which
        // reaches the error handler and posts (index, null).
        addDispose(Repository.get().getPlanAchieve(planId, plantype, days).flatMap {
            if (it.isSuccess) {
                // If data is not a PlanAchieve, the cast throws ClassCastException, which takes
                // the same error path.
                val achieve = it.data as PlanAchieve
                val uids: MutableList<String> = mutableListOf()
                val usersMap: MutableMap<String, UserInfo> = mutableMapOf<String, UserInfo>()
                // The keys of userClockInCount are the user ids to look up; a null map leaves uids
                // empty.
                achieve.userClockInCount?.keys?.toList()?.let {
                    uids.addAll(it)
                }
                // A result with no clocked-in users is passed on with an empty user map.
                if (uids.isNotEmpty()) {
                    // Users are keyed by userId in usersMap, and if a userId repeats, the last one
                    // kept wins.
                    Repository.get().getUserList(uids).map {
                        it.forEach {
                            usersMap[it.userId] = it
                        }
                        Pair(index, HandledAchieve(planId, days, achieve, usersMap))
                    }
                } else {
                    Flowable.just(Pair(index, HandledAchieve(planId, days, achieve, usersMap)))
                }
            } else {
                throw IllegalStateException("code ${it.errorCode} message ${it.errorMsg}")
            }
        }.compose(RxSchedulers.flowableIoToMain()).subscribe({
            _achieveData.postValue(it)
        }, {
            it.printStackTrace()
            _achieveData.postValue(Pair(index, null))
        }))
    }

    /**
     * Pairs the caller's index with the statistics, or with null after an error.
     */
    internal val _statisticsData: MutableLiveData<Pair<Int, HandledStatistics?>> =
        MutableLiveData()

    fun getStatisticsData(): LiveData<Pair<Int, HandledStatistics?>> = _statisticsData

    fun getPlanStatistics(index: Int, planId: String, planType: Int, days: Int) {
        // The window ends now and starts a given number of whole days earlier. With days = 7 the
        // start is endTime minus 604,800,000 ms. The 24L makes the multiplication Long, so large
        // day counts do not overflow Int.
        val endTime = System.currentTimeMillis()
        // On error (index, null) is posted, as in getPlanAchieve.
        addDispose(
            Repository.get()
                .loadMyPlanRecordsFromStartDate(planId, endTime - days * 24L * 3600 * 1000)
                .subscribeOn(Schedulers.io()).subscribeBy(onNext = {
                    val handledStatistics = HandledStatistics(days, PlanState.getPlanInfo(planId), it)
                    _statisticsData.postValue(Pair(index, handledStatistics))
                }, onError = {
                    LogUtils.d("PlanDetailVM", "getPlanStatistics: error")
                    _statisticsData.postValue(Pair(index, null))
                })
        )
    }

}
