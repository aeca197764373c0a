/*
 * Public contract of the pay service. It has reactive calls that fetch WeChat order data and
 * product configs, each emitting a success flag paired with a result. It also has listener
 * registration and methods that start a payment.
 */
package com.effective.android.service.pay

import android.app.Activity
import android.content.Context

import io.reactivex.Flowable

import kotlin.Pair

interface ServicePay {
    /**
     * 获取微信下单配置
     */
    fun getWxOrderStr(uid: String, deviceId: String, token: String, product: Product): Flowable<Pair<Boolean, Product>>

    /**
     * 获取国内下单配置
     */
    fun getPurchaseConfig(uid: String, deviceId: String, token: String): Flowable<Pair<Boolean, MutableList<Product>?>>
    /**
     * 获取国内下单配置
     */
    fun getSupervisorPurchaseConfig(uid: String, deviceId: String, token: String): Flowable<Pair<Boolean, MutableList<Product>?>>

    /**
     * 设置主程期页面回调接口
     */
    fun setPayMainRouterListener(payMainRouterListener: PayMainRouterListener)

    /**
     * 前往支付配置页面
     */
    fun pay(context: Context, product: Product)

    /**
     * 微信支付
     */
    fun weChatpay(activity: Activity, product: Product, callback: (success: Boolean) -> Unit)


}
