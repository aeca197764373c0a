/*
 * Declares a Retrofit POST that sends one log entry: uid, device id and token as query parameters,
 * the log text as body.
 */
package com.raldato.plan.service.log.data

import com.effective.android.service.net.BaseResult
import com.google.gson.JsonElement

import io.reactivex.Flowable

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface LogApis {
    @POST("system/postlog.jsp")
    fun postlog(
        @Query("uid") uid: String,
        @Query("deviceid") deviceId: String,
        @Query("token") token: String,
        @Body body: String
    ): Flowable<BaseResult<JsonElement>>
}
