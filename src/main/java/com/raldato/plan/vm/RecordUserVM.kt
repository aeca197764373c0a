/*
 * Loads the users who clocked in on a plan on a given date and publishes them through LiveData.
 * Uids are fetched first, then resolved to user records, and group info is restored as each list
 * arrives.
 */
package com.raldato.plan.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.data.state.UserState
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.safeSubscribeBy

import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

class RecordUserVM : CommonVM() {

    private val _clockUserListLd = MutableLiveData<List<UserInfo>>()

    fun clockUserListLd(): LiveData<List<UserInfo>> = _clockUserListLd

    private fun loadUserList(uidSet: Set<String>): Flowable<List<UserInfo>> {
        val uids = ArrayList(uidSet)
        // An empty set yields one empty list without calling the repository.
        if (uids.isEmpty()) return Flowable.just(emptyList())
        return Repository.get().getUserListInGroup(uids)
                .doOnNext { UserState.restoreGroupInfo(it) }
    }

    fun loadClockUserListByDate(planId: String?, date: String) {
        // A null planId does nothing; errors only print a stack trace and leave the LiveData
        // unchanged.
        if (planId == null) return
        Repository.get().getPlanClockUserListByDate(planId, date)
                .flatMap { uids -> loadUserList(uids) }
                .subscribeOn(Schedulers.io())
                .safeSubscribeBy({ it.printStackTrace() }) {
                    LogUtils.i("PlanFragmentVM", " syncTodayClockUids: success:$it")
                    // postValue is used because no observeOn is set, so this may run off the main
                    // thread.
                    _clockUserListLd.postValue(it)
                }
    }
}
