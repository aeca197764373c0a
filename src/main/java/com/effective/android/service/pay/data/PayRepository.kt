/*
 * Wraps the PayApis calls and turns each BaseResult into a Pair of the success flag and its
 * payload. The order-string calls copy server fields onto the caller's Product, which then feeds
 * AliPay or WechatPay. The config calls yield a product list, which is empty on failure. One
 * shared instance is reached through get(), and the Retrofit service is built lazily on the first
 * request.
 */
package com.effective.android.service.pay.data

import com.effective.android.service.net.Type
import com.effective.android.service.pay.PayMainRouterListener
import com.effective.android.service.pay.Product
import com.effective.android.service.pay.Sdks

import io.reactivex.Flowable

import kotlin.jvm.JvmStatic

class PayRepository private constructor() {

    var payMainRouterListener: PayMainRouterListener?=null

    /**
     * The service is built on first use, so apiHost and serviceNet are read at that point rather
     * than when the repository is created.
     */
    private val api: PayApis by lazy { Sdks.serviceNet.service(PayApis.apiHost, Type.GSON, PayApis::class.java) }


    fun getAliOrderStr(uid: String, deviceId: String, token: String, product: Product): Flowable<Pair<Boolean, Product>> {
        // A null product id is sent as an empty string. The passed product is changed in place and
        // returned. If the call fails or the data is null, its fields stay as they were.
        return api.getAliOrderStr(uid, deviceId, token, product.id ?: "")
            .map { baseResult ->
                if (baseResult!!.isSuccess) {
                    val response = baseResult.data
                    if (response != null) {
                        product.aLiorderSrc = response.aLiorderSrc
                        product.ticketId = response.ticketId
                    }
                }
                Pair(baseResult!!.isSuccess, product)
            }
    }

    /**
     * A failed result yields (false, empty list).
     */
    fun getPurchaseConfig(uid: String, deviceId: String, token: String): Flowable<Pair<Boolean, List<Product>>> {
        return api.getPurchaseConfig(uid, deviceId, token, "android")
            .map { baseResult ->
                var data: List<Product> = ArrayList()
                if (baseResult!!.isSuccess) {
                    // A successful result with null data throws here, and the Flowable reports
                    // that as an error instead of a Pair.
                    data = baseResult.data!!

                }
                Pair(baseResult!!.isSuccess, data)
            }
    }

    /**
     * Same mapping as getPurchaseConfig, but it requests the "agent" channel.
     */
    fun getSupervisorPurchaseConfig(uid: String, deviceId: String, token: String): Flowable<Pair<Boolean, List<Product>>> {
        return api.getPurchaseConfig(uid, deviceId, token, "agent")
            .map { baseResult ->
                var data: List<Product> = ArrayList()
                if (baseResult!!.isSuccess) {
                    data = baseResult.data!!

                }
                Pair(baseResult!!.isSuccess, data)
            }
    }

    fun getWxOrderStr(uid: String, deviceId: String, token: String, product: Product): Flowable<Pair<Boolean, Product>> {
        return api.getWxOrderStr(uid, deviceId, token, product.id ?: "")
            .map { baseResult ->
                if (baseResult!!.isSuccess) {
                    val response = baseResult.data
                    if (response != null) {
                        product.wxPrepadyId = response.wxPrepadyId
                        // The partner id is set locally, not taken from the response.
                        product.wxPartnerid = "YOUR_WX_PARTNER_ID"
                        product.wxNoncestr = response.wxNoncestr
                        product.wxTimestamp = response.wxTimestamp
                        product.wxSign = response.wxSign
                        product.ticketId = response.ticketId
                    }
                }
                Pair(baseResult!!.isSuccess, product)
            }
    }

    companion object {

        /**
         * The getter creates the repository on its first read. Because get() is synchronized,
         * concurrent callers through get() share one instance.
         */
        private var instance: PayRepository? = null
            get() {
                if (field == null) {
                    field =
                        PayRepository()
                }
                return field
            }

        @JvmStatic
        @Synchronized
        fun get(): PayRepository {
            // The instance getter never returns null, so this !! does not throw.
            return instance!!
        }
    }
}
