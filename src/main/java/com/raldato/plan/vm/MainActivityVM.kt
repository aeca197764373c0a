/*
 * Decides which top-level screen the main activity shows (splash, guide or home) through
 * fragmentState, using a stored "show_guide" setting. It also passes invite and log writes on to
 * the Repository. nextState reads the setting. toHomeState switches to home at once and saves
 * "yes", so later nextState calls skip the guide. All subscriptions go into composDisposable,
 * which onCleared disposes.
 */
package com.raldato.plan.vm

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInviteInfo
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.LogUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class MainActivityVM : ViewModel() {

    companion object {
        const val STATE_SPLASH = 0
        const val STATE_GUIDE = 1
        const val STATE_HOME = 2
        const val TAG = "MainActivityVM"
    }

    private val _fragmentState = MutableLiveData<Int>()
    private val composDisposable = CompositeDisposable()
    override fun onCleared() {
        super.onCleared()
        composDisposable.dispose()
    }

    fun fragmentState(): LiveData<Int> {
        return _fragmentState
    }

    fun insertPlanInvite(targetId: String, userId: String, type: Int) {
        // The item is built on the caller's thread; only the insert runs in the background, and
        // its result is only logged.
        val item = PlanInviteInfo(targetId, userId, "todo", type)
        composDisposable.add(RxCreator.createFlowable {
            Repository.get().insertPlanInvite(item)
        }.compose(RxSchedulers.flowableIoToMain())
            .subscribe({
                LogUtils.i("MainActivity", " moblink insertPlanInvite: success:$it")
            }, {
                it.printStackTrace()
                LogUtils.i("MainActivity", "moblink insertPlanInvite: error")
            }))
    }

    fun nextState() {

        composDisposable.add(
            Repository.get().loadSettingRx("show_guide")
                .compose(RxSchedulers.flowableIoToMain())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                        _fragmentState.postValue(STATE_HOME)
                    },
                    onNext = {
                        if (TextUtils.equals(it, "yes")) {
                            _fragmentState.postValue(STATE_HOME)
                        } else {
                            _fragmentState.postValue(STATE_GUIDE)
                        }

                    }
                ))
    }

    fun postLog(jsonObject: JSONObject) {
        // Tracking the returned Disposable cancels the log upload when the VM is cleared.
        composDisposable.add(Repository.get().postLog(jsonObject))
    }

    fun toHomeState() {
        // setValue updates observers at once, so this must be called on the main thread; the
        // setting is saved afterwards in the background.
        _fragmentState.value = STATE_HOME
        composDisposable.add(Repository
            .get().updateSetting("show_guide", "yes")
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    LogUtils.d(TAG, "toHomeState: error")
                    it.printStackTrace()

                },
                onNext = {
                    LogUtils.d(TAG, "toHomeState: $it")
                }
            ))
    }


    fun toSplashState() {
        // Also requires the main thread; unlike toHomeState, nothing is saved.
        _fragmentState.value = STATE_SPLASH
    }

}
