/*
 * View model for the supervisor screen. Each method starts one Rx request on the io scheduler and
 * reports the outcome by posting to a LiveData field, so observers get results through postValue.
 * Repository requests are registered with addDispose from CommonVM. The WeChat order request keeps
 * its own Disposable instead. setAgentBot reads supervisorInfo, so that field must be set before
 * it is called. Some failures post an empty or false result, while others only print the stack
 * trace.
 */
package com.raldato.plan.vm

import androidx.lifecycle.MutableLiveData

import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PointsRecord
import com.raldato.plan.data.bean.SupervisorInfo
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.service.account.AccountSdk
import com.effective.android.service.pay.Product
import com.effective.android.service.pay.ServicePay
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.plugin.component.SdkManager

import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class SupervisorVm : CommonVM() {

    /**
     * Lazy, so Sdks.account is first read when doWxPurchase runs.
     */
    private val account: AccountSdk by lazy { Sdks.account }

    val supervisorListLd = MutableLiveData<List<SupervisorInfo>>()
    val setAgentBotLd = MutableLiveData<Boolean>()

    /**
     * On error this gets false with an empty list. Otherwise the repository's pair is posted
     * unchanged.
     */
    val products = MutableLiveData<Pair<Boolean, List<Product>>>()
    val wxPayorderInfo = MutableLiveData<Pair<Boolean, Product>>() //支付信息
    val myPointsLd = MutableLiveData<String>()
    /**
     * The Boolean is true only when the loaded page was 1, so the observer can replace the list on
     * page 1 and append on later pages.
     */
    val pointsRecordListLd = MutableLiveData<Pair<Boolean, List<PointsRecord>>>()


    var supervisorInfo: SupervisorInfo? = null //当前选择的监督师对象
    var botId: String? = null

    /**
     * Holds only the latest WeChat order subscription and is not passed to addDispose.
     */
    private var doWxPurchaseDisposable: Disposable? = null

    /**
     * 微信支付
     */
    fun doWxPurchase(product: Product) {
        // Cancels an order request that is still running, so only the newest purchase posts to
        // wxPayorderInfo.
        if (doWxPurchaseDisposable?.isDisposed == false) {
            doWxPurchaseDisposable?.run {
                dispose()
            }
        }
        // uid, deviceId and token are read at each call, so a change of account is picked up.
        val uid = account.uid
        val deviceId = account.deviceId
        val token = account.token
        // If getSdk returns null, the safe-call chain leaves this null and nothing is posted. On
        // error the observer gets (false, product).
        doWxPurchaseDisposable =
            SdkManager.getSdk(ServicePay::class.java)?.getWxOrderStr(uid, deviceId, token, product)
                ?.subscribeOn(Schedulers.io())
                ?.subscribeBy(onError = {
                    wxPayorderInfo.postValue(Pair(false, product))
                }, onNext = {
                    wxPayorderInfo.postValue(it)
                })
    }

    /**
     * 获取积分历史
     */
    fun getAcList(page: Int) {
        // Every result, including errors, is tagged with whether page equals 1.
        Repository.get().getAcList(page)
            .subscribeOn(Schedulers.io())
            .also {
                addDispose(it.subscribeBy(onError = {
                    it.printStackTrace()
                    pointsRecordListLd.postValue(Pair(page == 1, emptyList()))
                }, onNext = {
                    if (it.isSuccess && !it.data.isNullOrEmpty()) {
                        // For example, page 2 with three records posts (false, those records), and
                        // page 1 with no data posts (true, empty list).
                        pointsRecordListLd.postValue(Pair(page == 1, it.data!!))
                    } else {
                        pointsRecordListLd.postValue(Pair(page == 1, emptyList()))
                    }
                }))
            }

    }

    /**
     * 获取积分余额
     */
    fun getMyAc() {
        Repository.get().getMyAc()
            .subscribeOn(Schedulers.io())
            .also {
                addDispose(it.subscribeBy(onError = {
                    it.printStackTrace()
                }, onNext = {
                    if (it.data != null) {
                        // Null data leaves myPointsLd at its previous value.
                        myPointsLd.postValue(it.data!!)
                    }
                }))
            }

    }

    fun getPurchaseConfig() {
        Repository.get().getSupervisorPurchaseConfig()
            .subscribeOn(Schedulers.io())
            .also {
                // A failed request posts (false, empty list) so the screen can still show a state.
                addDispose(it.subscribeBy(onError = {
                    it.printStackTrace()
                    products.postValue(Pair(false, arrayListOf()))
                }, onNext = {
                    products.postValue(it)
                }))
            }
    }

    /**
     * 为当前选择的监督师设置代运营bot
     */
    fun setAgentBot() {
        // Both uid and botid of the selected supervisor must be non-null, or the request is not
        // sent.
        val uid = supervisorInfo?.uid
        val botid = supervisorInfo?.botid
        if (uid == null || botid == null) {
            ToastUtils.show(ContextProvider.globalContext, "请选择监督师")
            return
        }
        Repository.get().setAgentBot(uid, botid)
            .subscribeOn(Schedulers.io())
            .also {
                addDispose(it.subscribeBy(onError = {
                    it.printStackTrace()
                }, onNext = {
                    if (it.isSuccess) {
                        setAgentBotLd.postValue(true)
                    } else {
                        // Shows errorMsg, or errorCode as text when errorMsg is null.
                        ToastUtils.show(
                            ContextProvider.globalContext,
                            it.errorMsg ?: it.errorCode.toString()
                        )
                    }
                }))
            }
    }

    /**
     * 获取所有监督师列表
     */
    fun loadSupervisorList() {
        Repository.get().getAllAgent()
            .subscribeOn(Schedulers.io())
            .also {
                // An error only prints the stack trace, and a result without isSuccess posts
                // nothing.
                addDispose(it.subscribeBy(onError = {
                    it.printStackTrace()
                }, onNext = { result ->
                    val supervisorListTmp = ArrayList<SupervisorInfo>()
                    if (result.isSuccess) {
                        // A successful result whose data is not a JSON array posts an empty list.
                        if (result.data?.isJsonArray == true) {
                            result.data!!.asJsonArray.forEach { ele: JsonElement ->
                                val json =
                                    ele.asJsonObject
                                // Missing string fields become null and a missing isfollow becomes
                                // false. The message field holds a JSON string that is parsed into
                                // a list of strings, with an empty list when parsing gives null.
                                val supervisor = SupervisorInfo(
                                    json.get("uid")?.asString,
                                    json.get("nickname")?.asString,
                                    json.get("icon")?.asString,
                                    json.get("isfollow")?.asBoolean ?: false,
                                    json.get("botid")?.asString,
                                    json.get("wxuserid")?.asString,
                                    GsonUtils.getObj(
                                        json.get("message").asString,
                                        object : TypeToken<List<String>>() {}) ?: emptyList()
                                )
                                supervisorListTmp.add(supervisor)
                            }
                        }
                        // Posts a new list each time, replacing the previous one.
                        supervisorListLd.postValue(supervisorListTmp)
                    }
                }))
            }
    }
}
