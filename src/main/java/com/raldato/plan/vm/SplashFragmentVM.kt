/*
 * ViewModel behind the splash screen that answers four startup questions and publishes the results
 * through two Boolean LiveData fields. It decides whether the agreement step can be skipped. It
 * checks the locally stored login, treating it as valid only if its token time is under seven days
 * old. It loads the app init data from the network, falling back to a bundled init.json, and it
 * registers the push ID. Every Rx subscription it starts goes into one CompositeDisposable that
 * onCleared disposes.
 */
package com.raldato.plan.vm

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.raldato.plan.Sdks
import com.raldato.plan.app.JActivityManager
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.AppInitResult
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.utils.AgreementUtils
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.FileUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.LogUtils
import com.mob.pushsdk.MobPush
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SplashFragmentVM : ViewModel() {

    /**
     * Anything added after onCleared has disposed this container is cancelled at once, which
     * covers callbacks that arrive late, such as the push registration callback.
     */
    private val compositeDisposable = CompositeDisposable()
    private val _appInitLd = MutableLiveData<Boolean>()
    private val _checkLoginDbLd = MutableLiveData<Boolean>()
    val appInitLd: LiveData<Boolean>
        get() = _appInitLd

    val checkLoginDbLd: LiveData<Boolean>
        get() = _checkLoginDbLd

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    @SuppressLint("CheckResult")
    fun checkAgreePolicy(context: Context): Boolean {
        // Overseas builds never show the agreement, so they pass without reading the stored
        // agreement flag.
        if (BuildConfigHelper.isOverSea() || AgreementUtils.isAgreementOk(context)) return true
        return false
    }

    /**
     * 本地检查登录情况
     */
    fun checkLoginDb() {
        compositeDisposable.add(Sdks.account.checkDbLogin()
                .map {
                    // 注意 以下情况 需要重新登录
                    if (it) {
                        // The stored value is a millisecond timestamp kept as a string. If it is
                        // not numeric, toLong throws inside map and the error branch posts false.
                        val loginTime = Repository.get().loadSetting("login_update_token_time")
                        val nowTime = System.currentTimeMillis()
                        if (TextUtils.isEmpty(loginTime)) {
                            // 1. 本地保存的登录时间丢失
                            false
                        } else if (nowTime - loginTime.toLong() >= 7 * 24 * 60 * 60 * 1000L) {
                            // 2. 距离上次更新登录时间超过七天
                            false
                        } else {
                            it
                        }
                    } else {
                        false
                    }
                }
                .compose(RxSchedulers.flowableIoToMain())
                .subscribe({
                    _checkLoginDbLd.postValue(it)
                }, {
                    it.printStackTrace()
                    _checkLoginDbLd.postValue(false)
                }))
    }

    /**
     * 网络检测登录状态
     */
    fun checkLoginNet() {
        compositeDisposable.add(Sdks.account.checkLoginState())
    }

    @SuppressLint("CheckResult")
    fun goLogin(activity: Activity) {
        Sdks.account.login(activity)
    }


    fun loadData() {
        val disposable = Repository.get().appInit()
                .map { it.data }
                .timeout(2000L, TimeUnit.MILLISECONDS)
                .onErrorReturn {
                    // If the asset cannot be parsed and this returns null, RxJava rejects the null
                    // and the error consumer posts false.
                    loadFromAsset()
                }
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // This runs on the io thread, hence postValue. The init result is stored
                    // before observers are told true, so they can read it right away.
                    HomeState.get().storeInitResult(it)
                    LogUtils.d(TAG, "loadData: model size =  ${it?.createPlan?.size}")
                    LogUtils.d(TAG, "loadData: asst = ${it?.planAssetDict}")
                    _appInitLd.postValue(true)
                }, {
                    it.printStackTrace()
                    _appInitLd.postValue(false)
                })
        compositeDisposable.add(disposable)
    }

    private fun loadFromAsset(): AppInitResult? {
        val assetManager = ContextProvider.getGlobalContext().resources.assets
        val content = FileUtils.getContent(assetManager, "init.json")
        return GsonUtils.getObj(content, AppInitResult::class.java)
    }

    fun registerPush() {
        // The registration request is only sent once the push SDK hands back an ID, and its
        // subscription is tracked like the others.
        MobPush.getRegistrationId { id ->
            LogUtils.i(TAG, "RegistrationId: " + id)
            val disposable: Disposable = Repository.get().registerPush(id)
                    .compose(RxSchedulers.flowableIoToMain())
                    .subscribe({

                    }, {
                        it.printStackTrace()
                    })
            compositeDisposable.add(disposable)
        }
    }

    @SuppressLint("CheckResult")
    fun updateAgreePolicy(context: Context) {
        // The agreement is saved first so a later checkAgreePolicy call returns true.
        AgreementUtils.setAgreementOk(context)
        JActivityManager.addSplashToActivityCount()
    }

    companion object {
        const val TAG = "SplashFragmentVM"
    }
}
