/*
 * Declares the Retrofit form-POST endpoints of the purchase service and chooses their host from
 * the build settings. Each call sends uid, device id and token, plus a product id or a channel. It
 * returns a Flowable of BaseResult wrapping one Product or a list of them. PayRepository builds
 * the service against apiHost.
 */
package com.effective.android.service.pay.data

import com.effective.android.base.BuildConfigHelper
import com.effective.android.service.net.BaseResult
import com.effective.android.service.pay.Product

import io.reactivex.Flowable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PayApis {

    @POST("purchase/getorderstr_alipay.jsp")
    @FormUrlEncoded
    fun getAliOrderStr(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("productid") productid: String
    ): Flowable<BaseResult<Product>>

    /**
     * PayRepository passes "android" or "agent" as the channel to get its product list.
     */
    @POST("purchase/getconfig.jsp")
    @FormUrlEncoded
    fun getPurchaseConfig(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("channel") channel: String
    ): Flowable<BaseResult<List<Product>>>

    /**
     * The WeChat prepay fields come back inside a Product, and the repository copies them onto the
     * caller's product.
     */
    @POST("purchase/getprepayinfo_wxpay.jsp")
    @FormUrlEncoded
    fun getWxOrderStr(
        @Field("uid") uid: String,
        @Field("deviceid") deviceId: String,
        @Field("token") token: String,
        @Field("productid") productid: String
    ): Flowable<BaseResult<Product>>

    companion object {

        // The oversea check comes first, so an oversea build uses OVERSEA_URL even when testEnv is
        // set. Otherwise testEnv picks the test host, and any other build uses BASE_URL.
        val apiHost: String
            get() = if (BuildConfigHelper.isOverSea()) OVERSEA_URL
            else if (BuildConfigHelper.testEnv) BASE_TEST_URL
            else BASE_URL

        private const val OVERSEA_URL = "https://pay-oversea.example/"
        private const val BASE_TEST_URL = "https://pay-test.example/"
        private const val BASE_URL = "https://pay.example/"
    }
}
