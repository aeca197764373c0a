/*
 * Runs member actions for a plan: removing executors, pushing a message to one user, and fetching
 * which users clocked in on a date. Each request is subscribed off the main thread and handed to
 * addDispose from CommonVM. Results reach observers through LiveData posted from the background
 * thread.
 */
package com.raldato.plan.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.raldato.plan.R
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.LogUtils
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class MemberVM : CommonVM() {

    companion object {
        const val TAG = "MemberVM"
    }

    private val _currentDayClockUidsLd = MutableLiveData<Set<String>>()

    fun currentClockUidsLd() : LiveData<Set<String>> = _currentDayClockUidsLd

    /**
     * This only ever receives true, because a false result from the repository is logged but not
     * posted, so observers hear only about successful removals.
     */
    private val _removeMemberLd = MutableLiveData<Boolean>()


    fun removeMember(planId: String, uidList: List<String>) {
        addDispose(Repository.get().removeExecutor(planId, uidList).subscribeOn(Schedulers.io()).subscribeBy(onNext = { result->
            if (result) {
                _removeMemberLd.postValue(result)
            }
            LogUtils.d(TAG, "removeMember: result = $result")
        }, onError = {
            it.printStackTrace()
        }))
    }

    fun removeMemberLd() : LiveData<Boolean> {
        return _removeMemberLd
    }

    /**
     * If the push succeeds, it is only logged; if it fails, a toast with the R.string.send text is
     * shown.
     */
    fun sendMsg(planId: String, targetUid: String, action: Int) {
        addDispose(Repository.get().pushMsg(planId, targetUid, action).compose(RxSchedulers.flowableIoToMain()).subscribeBy(onNext = {
            LogUtils.d(TAG, "sendMsg: 发送成功")
        }, onError = {
            it.printStackTrace()
            ToastUtils.show(ContextProvider.getGlobalContext(), ContextProvider.getGlobalApplication().getString(R.string.send))
        }))
    }

    fun syncCurrentDayClockUids(plan: PlanInfo, date: String) {
        // A plan without an id makes the call return at once, and no request is made.
        val planId = plan.planId ?: return
        // The repository's set of user ids is posted as it comes and replaces the previous set. An
        // error only prints a stack trace and leaves the last value in place.
        addDispose(Repository.get().getPlanClockUserListByDate(planId, date).subscribeOn(Schedulers.io())
            .subscribeBy(onNext = {
                LogUtils.i("PlanFragmentVM", " syncTodayClockUids: success:$it")
                _currentDayClockUidsLd.postValue(it)
            }, onError = {
                it.printStackTrace()
            }))
    }
}
