/*
 * Declares the account endpoints as Retrofit GET requests whose arguments become query parameters,
 * each returning an RxJava Flowable of a BaseResult wrapping a response bean. Login calls yield a
 * token and user info, profile updates return the refreshed user info, and the companion holds the
 * test, main and overseas base URLs that a Retrofit client can resolve these relative paths
 * against.
 */
package com.effective.android.service.account.data.api

import com.effective.android.service.account.data.bean.CheckLoginStateResult
import com.effective.android.service.account.data.bean.GetUserInfoResult
import com.effective.android.service.account.data.bean.LoginResult
import com.effective.android.service.account.data.bean.SimpleCommonResult
import com.effective.android.service.net.BaseResult
import com.google.gson.JsonObject
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Query

interface AccountApis {

    @GET("user/checkloginstate.jsp")
    fun checkLoginState(
        @Query("uid") uid: String?,
        @Query("deviceid") deviceid: String,
        @Query("token") token: String?
    ): Flowable<BaseResult<CheckLoginStateResult>>

    /**
     * additional and flag default to null, and Retrofit leaves out a query parameter whose value
     * is null.
     */
    @GET("user/thirdpartylogin.jsp")
    fun loginByThird(
        @Query("keyinfo") keyinfo: String?,
        @Query("logintype") logintype: String,
        @Query("deviceid") deviceid: String?,
        @Query("additional") additional: String? = null,
        @Query("flag") flag: String? = null
    ): Flowable<BaseResult<LoginResult>>

    /**
     * uid, deviceid and token are required, and any null profile field is simply not sent.
     */
    @GET("user/updateusermessage.jsp")
    fun updateusermessage(
        @Query("uid") uid: String,
        @Query("deviceid") deviceid: String,
        @Query("token") token: String,
        @Query("nickname") nickname: String?,
        @Query("img") img: String?,
        @Query("birthday") birthday: String?,
        @Query("sex") sex: String?
    ): Flowable<BaseResult<GetUserInfoResult>>

    @GET("user/getwxsdkticket.jsp")
    fun getwxsdkticket(): Flowable<BaseResult<JsonObject>>

    @GET("user/sendverifycode.jsp")
    fun sendverifycode(
        @Query("phone") phone: String?
    ): Flowable<BaseResult<SimpleCommonResult>>

    /**
     * Logs in with a phone and code, yielding the same LoginResult shape as loginByThird.
     */
    @GET("user/login.jsp")
    fun loginByPhone(
        @Query("phone") phone: String?,
        @Query("code") code: String,
        @Query("deviceid") deviceid: String?
    ): Flowable<BaseResult<LoginResult>>

    @GET("user/updatealias.jsp?")
    fun updateAlias(
        @Query("uid") uid: String,
        @Query("deviceid") deviceid: String,
        @Query("token") token: String,
        @Query("alias") alias: String,
        @Query("planid") planid: String
    ): Flowable<BaseResult<SimpleCommonResult>>

    companion object {
        const val BASE_TEST_URL = "https://test-api.example/"
        const val BASE_URL = "https://api.example/"
        const val OVERSEA_URL = "https://oversea-api.example/"
    }
}
