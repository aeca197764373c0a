/*
 * Holds the app-wide account state in a lazily created single instance, which caches the current
 * LoginInfoEntity in userLoginInfoDb. getDataFromDB fills that cache from the account database,
 * and the login calls replace it. Each change is written back through updateLoginDataDB, which
 * stores the row and copies id, device id, token and state into a shared preferences file. Login
 * and check results reach the UI through the LiveData fields. Logout, alias and profile updates
 * instead return Flowables that the caller must subscribe to. WeChat registration, payment
 * requests and the fan-out of payment results also live here, through the lazily built wApi.
 */
package com.effective.android.service.account.data

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.AppUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.service.account.AccountMainRouterListener
import com.effective.android.service.account.Sdks
import com.effective.android.service.account.UserInfoEntity
import com.effective.android.service.account.WxPayCallback
import com.effective.android.service.account.data.api.AccountApis
import com.effective.android.service.account.data.db.AccountDataBase
import com.effective.android.service.account.data.db.entity.LoginInfoEntity
import com.effective.android.service.net.BaseResult
import com.effective.android.service.net.Type
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.concurrent.Callable

/**
 * 全局账号体系，提供获取账号信息和本地账号相关的数据访问操作
 */

class AccountRepository {

    /**
     * get() is synchronized, so concurrent first calls still create only one instance.
     */
    companion object {
        /**
         * The same id is used to create the WeChat API, to register with it and to fill every
         * payment request.
         */
        const val WX_APP_ID = "WX_APP_ID_PLACEHOLDER"
        private var instance: AccountRepository? = null
        const val TAG = "AccountRepository"
        @Synchronized
        @JvmStatic
        fun get(): AccountRepository {
            if (instance == null) {
                instance = AccountRepository()
            }
            return instance!!
        }
    }

    /**
     * Cached current account, null until it is loaded from the database or set by a login; most
     * getters return a default such as false or null while it is null.
     */
    var userLoginInfoDb: LoginInfoEntity? = null
    /**
     * Set by registerWx and never cleared here, so once it is set every later registerWx call
     * returns immediately.
     */
    var broadcastReceiver: BroadcastReceiver? = null
    var accountMainRouterListener: AccountMainRouterListener? = null
    /**
     * onWxPayResult notifies these in list order; callers add and remove their own entries.
     */
    val wxPayCallbacks: MutableList<WxPayCallback> = arrayListOf()
    /**
     * Built on first use with the global context, so call sites need no Context.
     */
    val wApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(ContextProvider.getGlobalContext(), WX_APP_ID, true)
    }
    /**
     * Computed once from the Android id, falling back to AppUtils.getUuid when that is empty. It
     * is sent with every account request and stored in preferences.
     */
    val deviceId: String by lazy {
        val androidId = AppUtils.getAndroidId(ContextProvider.getGlobalContext())
        if (TextUtils.isEmpty(androidId)) AppUtils.getUuid(ContextProvider.getGlobalContext()) else androidId!!
    }

    /**
     * Built lazily, so the host returned by getApiHost at the first API call stays in use for the
     * life of the instance.
     */
    private val accountApis: AccountApis by lazy {
        Sdks.getServiceNet().service(getApiHost(), Type.GSON, AccountApis::class.java)
    }

    /***********state*********/
    val checkLoginLd = MutableLiveData<Boolean>()
    /**
     * Every login method posts true or false here.
     */
    val loginLd = MutableLiveData<Boolean>()
    val showMobileLoginLd = MutableLiveData<Boolean>()
    /***********getter*********/
    fun isLogin(): Boolean {
        // False when nothing is cached; otherwise the entity's own isLogin decides.
        return userLoginInfoDb?.isLogin() ?: false
    }

    /**
     * vip 为 1 或 2 时视为会员
     */

    fun isVip(): Boolean {
        return (userLoginInfoDb?.vip == 1) || (userLoginInfoDb?.vip == 2)
    }

    fun getToken(): String? {
        return userLoginInfoDb?.token
    }

    /**
     * 会员到期时间，未登录时为 0
     */
    fun getVipDate(): Long {
        return userLoginInfoDb?.vipdate ?: 0
    }

    @WorkerThread
    private fun getDataFromDB(): Boolean {
        // Loads only when the cache is empty. It returns true after a load attempt even if no row
        // matched, and false when the cache was already set; callers ignore the value and read
        // isLogin afterwards.
        if (null == userLoginInfoDb) {
            val dao = AccountDataBase.instance.getLoginDao()
            for (info in dao.getAll()) {
                // Each matching row overwrites the previous one, so with several logged-in rows
                // the last one in dao.getAll() order wins.
                if (info.isLogin() && !TextUtils.isEmpty(info.id)) {
                    userLoginInfoDb = info
                }
            }
            return true
        }
        return false
    }

    /**
     * Runs the database read inside a Flowable and then emits isLogin, e.g. false when no stored
     * row is logged in with a non-empty id.
     */
    fun checkDbLogin(): Flowable<Boolean> {
        return RxCreator.createFlowable(Callable {
            getDataFromDB()
        }).map {
            isLogin()
        }
    }

    /**
     * 返回当前登录用户信息，未登录时为 null
     */

    fun getUserInfo(): UserInfoEntity? {
        return userLoginInfoDb?.toUserInfo()
    }

    fun getApiHost(): String {
        // Overseas is checked first, so a build that is both overseas and test uses the overseas
        // host.
        return when {
            BuildConfigHelper.isOverSea() -> "https://www.overseas-api.example/"
            BuildConfigHelper.testEnv -> "https://test-api.example/"
            else -> "https://api.example/"
        }
    }

    fun getWxQrCodeTicket(): Flowable<BaseResult<JsonObject>> {
        return accountApis.getwxsdkticket()
    }

    fun registerWx(context: Context) {
        if (broadcastReceiver != null) {
            return
        }
        // Registers once now; the receiver registers again whenever the WeChat refresh broadcast
        // arrives.
        wApi.registerApp(WX_APP_ID)
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                wApi.registerApp(WX_APP_ID)
            }
        }
        // A registration failure is only printed, and broadcastReceiver stays set, so registerWx
        // will not try again.
        try {

            context.registerReceiver(broadcastReceiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun unRegisterWx(context: Context) {

    }

    fun unSupportWxLogin() {
        showMobileLoginLd.postValue(true)
    }

    /***********real operate*********/

    @SuppressLint("CheckResult")
    fun checkLoginState(): Disposable {
        // Loads the cache first, then sends its id and token, or nulls when nothing is stored. The
        // returned Disposable lets the caller cancel the check.
        return RxCreator.createFlowable(Callable {
            getDataFromDB()
        })
            .flatMap {
                accountApis.checkLoginState(userLoginInfoDb?.id, deviceId, userLoginInfoDb?.token)
            }
            .map {
                if (it.isSuccess()) {
                    if (null == userLoginInfoDb) {
                        // updateLoginDataDB skips entities with an empty id, so an entity built
                        // from empty user info may exist only in memory.
                        userLoginInfoDb = LoginInfoEntity.fromUserInfo(UserInfoEntity.createEmpty(), it.data?.token)
                    } else {
                        // The stored token is replaced only when the server returned one;
                        // otherwise the old token is kept.
                        if (null != it.data?.token) {
                            userLoginInfoDb!!.token = it.data?.token!!
                        }
                    }
                    // A null argument persists the entity without changing its login state.
                    updateLoginDataDB(null)
                }
                it
            }
            .compose(RxSchedulers.flowableIoToMain())
            .subscribe(
                {
                    // checkLoginLd gets true only for a successful result; a failed result or a
                    // stream error posts false.
                    if (it.isSuccess()) {
                        checkLoginLd.postValue(true)
                    } else {
                        checkLoginLd.postValue(false)
                    }
                },
                {
                    it.printStackTrace()
                    checkLoginLd.postValue(false)
                })
    }

    @SuppressLint("CheckResult")
    fun loginByWx(code: String, isQrCode: Boolean = false) {
        // WeChat, Facebook and phone login all use loginByThird and differ only in the second
        // argument and in what they pass as the fourth and fifth arguments.
        accountApis.loginByThird(
            code,
            "0",
            deviceId,
            null,
            if(isQrCode) "qrcode" else null
        ).map {
            // Only a successful response whose user has a non-empty id replaces the cache and
            // marks it logged in.
            if (it.isSuccess()) {
                val userInfo = LoginInfoEntity.fromUserInfo(it.data?.userinfo, it.data?.token)
                if (null != userInfo && !TextUtils.isEmpty(userInfo.id)) {
                    userLoginInfoDb = userInfo
                    updateLoginDataDB(true)
                }
            }
            it
        }.compose(RxSchedulers.flowableIoToMain())
            .subscribe({
                LogUtils.d(TAG, "login: code =  ${it.errorCode}")
                // Reports isSuccess even when the id check above rejected the user, so true can be
                // posted while the cached account stays unchanged.
                loginLd.postValue(it.isSuccess())
            }) {
                it.printStackTrace()
                loginLd.postValue(false)
            }
    }

    @SuppressLint("CheckResult")
    fun loginByFb(token: String, fbId: String) {
        // The Facebook id goes in the fourth argument, where phone login puts its verification
        // code.
        accountApis.loginByThird(token, "2", deviceId, fbId)
            .map {
                if (it.isSuccess()) {
                    val userInfo = LoginInfoEntity.fromUserInfo(it.data?.userinfo, it.data?.token)
                    if (!TextUtils.isEmpty(userInfo.id)) {
                        userLoginInfoDb = userInfo
                        updateLoginDataDB(true)
                    }
                }
                it
            }.compose(RxSchedulers.flowableIoToMain())
            .subscribe({
                LogUtils.d(TAG, "login: code =  ${it.errorCode}")
                loginLd.postValue(it.isSuccess())
            }) {
                it.printStackTrace()
                loginLd.postValue(false)
            }
    }

    @SuppressLint("CheckResult")
    fun loginByPhone(phone: String, code: String) {
        accountApis.loginByThird(
            phone,
            "3",
            deviceId,
            code,
            null
        ).map {
            if (it.isSuccess()) {
                val userInfo = LoginInfoEntity.fromUserInfo(it.data?.userinfo, it.data?.token)
                if (null != userInfo && !TextUtils.isEmpty(userInfo.id)) {
                    userLoginInfoDb = userInfo
                    updateLoginDataDB(true)
                }
            }
            it
        }.compose(RxSchedulers.flowableIoToMain())
            .subscribe({
                LogUtils.d(TAG, "login: code =  ${it.errorCode}")
                loginLd.postValue(it.isSuccess())
            }) {
                it.printStackTrace()
                loginLd.postValue(false)
            }
    }

    @SuppressLint("CheckResult")
    fun loginByVisitor() {
        // Visitor login makes no network call: it builds the entity locally with an empty token
        // and persists it as logged in.
        RxCreator.createFlowable(callable = {
            userLoginInfoDb = LoginInfoEntity.fromUserInfo(UserInfoEntity.createVisitor(), "")
            updateLoginDataDB(true)
        }).compose(RxSchedulers.flowableIoToMain())
            .subscribe({
                loginLd.postValue(true)
            }) {
                it.printStackTrace()
                loginLd.postValue(false)
            }
    }

    @SuppressLint("CheckResult")
    fun sendverifycode(phone: String) {
        // The response is only logged and errors are only printed; callers get no result.
        accountApis.sendverifycode(phone)
            .compose(RxSchedulers.flowableIoToMain())
            .subscribe({
                LogUtils.d(TAG, "login: code =  ${it.errorCode}")
            }) {
                it.printStackTrace()
            }
    }

    fun logout(): Flowable<Boolean> {
        // Logout keeps the row and the cached entity: it blanks the token and sets state to "0".
        // It emits true unless the database read throws, and if nothing is cached nothing is
        // written.
        return RxCreator.createFlowable(Callable {
            getDataFromDB()
        }).map {
            userLoginInfoDb?.token = ""; updateLoginDataDB(false); true
        }
    }

    fun updateVipInfo(vip: Int, vipDate: Long) {
        if (null == userLoginInfoDb) {
            getDataFromDB()
        }
        userLoginInfoDb?.vip = vip
        userLoginInfoDb?.vipdate = vipDate
        updateLoginDataDB(null)
    }


    fun updateAlias(alia: String?, planId: String?): Flowable<Boolean>? {
        // Returns null rather than a Flowable when no account with an id is cached or planId is
        // empty; a null alias is sent as "".
        return if (null != userLoginInfoDb && !TextUtils.isEmpty(userLoginInfoDb?.id) && !TextUtils.isEmpty(planId)) {
            accountApis.updateAlias(
                uid = userLoginInfoDb!!.id,
                deviceid = deviceId,
                token = userLoginInfoDb!!.token,
                alias = alia ?: "",
                planid = planId!!
            ).map {
                it.isSuccess()
            }
        } else {
            null
        }
    }

    fun updateUserInfo(nickname: String?, img: String?, birthday: String?, sex: String?): Flowable<Boolean>? {
        // Returns null when no account with an id is cached. Otherwise the Flowable emits whether
        // the server accepted the change.
        return if (null != userLoginInfoDb && !TextUtils.isEmpty(userLoginInfoDb?.id)) {
            accountApis.updateusermessage(
                uid = userLoginInfoDb!!.id,
                deviceid = deviceId,
                token = userLoginInfoDb!!.token,
                nickname = nickname,
                img = img,
                birthday = birthday,
                sex = sex
            ).map {
                // Only non-empty arguments overwrite local fields, e.g. passing just a nickname
                // leaves img, birthday and sex unchanged.
                if (it.isSuccess()) {
                    if (!TextUtils.isEmpty(nickname)) {
                        userLoginInfoDb!!.nickname = nickname!!
                    }
                    if (!TextUtils.isEmpty(img)) {
                        userLoginInfoDb!!.img = img!!
                    }
                    if (!TextUtils.isEmpty(birthday)) {
                        userLoginInfoDb!!.birthday = birthday!!
                    }
                    if (!TextUtils.isEmpty(sex)) {
                        userLoginInfoDb!!.sex = sex!!
                    }
                    // Uses update rather than insert, because this path only runs for a row that
                    // already exists.
                    AccountDataBase.instance.getLoginDao().update(userLoginInfoDb!!)
                    sharedUserInfo(userLoginInfoDb!!)
                }
                it.isSuccess()
            }
        } else {
            null
        }
    }

    @WorkerThread
    private fun updateLoginDataDB(isLogin: Boolean?) {
        // Nothing is written without a cached entity with an id, so the database and preferences
        // stay as they were.
        if(null == userLoginInfoDb){
            return
        }
        if (TextUtils.isEmpty(userLoginInfoDb!!.id)) {
            return
        }
        // Every write stamps updateTime; state becomes "1" or "0" only when isLogin is given.
        userLoginInfoDb!!.updateTime = System.currentTimeMillis()
        if (null != isLogin) {
            userLoginInfoDb!!.state = if (isLogin) "1" else "0"
        }
        AccountDataBase.instance.getLoginDao().insert(userLoginInfoDb!!)
        // Preferences are refreshed after every database write, so they follow the stored row.
        sharedUserInfo(userLoginInfoDb!!)
    }

    private fun sharedUserInfo(userLoginInfoDb: LoginInfoEntity?) {
        if (null != userLoginInfoDb) {
            val preferences =
                Sdks.sApplication.getSharedPreferences("account_share_to_app_widget", Context.MODE_PRIVATE)
            // commit writes synchronously, so the values are on disk when this returns.
            preferences.edit()
                .putString("uid", userLoginInfoDb.id)
                .putString("deviceId", deviceId)
                .putString("token", userLoginInfoDb.token)
                .putString("state", userLoginInfoDb.state)
                .commit()
        }
    }

    fun onWxPayResult(success: Boolean, code: Int?, message: String?, ext: String?) {
        // Iterates the live list, so callbacks must not add or remove entries from inside
        // onResult.
        for (item in wxPayCallbacks) {
            item.onResult(success, code, message, ext)
        }
    }

    fun sendWxPay(
        partnerId: String,
        prepayId: String,
        nonceStr: String,
        timeStamp: String,
        sign: String
    ): Boolean {
        // Every signing field comes from the caller; the result is whatever wApi.sendReq reports
        // for sending the request.
        val req = PayReq()
        req.appId = WX_APP_ID
        req.partnerId = partnerId
        req.prepayId = prepayId
        req.packageValue = "Sign=WXPay"
        req.nonceStr = nonceStr
        req.timeStamp = timeStamp
        req.sign = sign
        return wApi.sendReq(req)
    }
}
