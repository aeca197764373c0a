/*
 * Implements ServicePay by forwarding order and product-config requests to the object returned by
 * PayRepository.get() and by picking which checkout screen to start. Repository calls return
 * Flowables of a success flag paired with data, and the list results are rewrapped to match the
 * interface's MutableList type.
 */
package com.effective.android.service.pay

import android.app.Activity
import android.content.Context

import com.effective.android.base.BuildConfigHelper
import com.effective.android.service.pay.core.wpay.WechatPay
import com.effective.android.service.pay.data.PayRepository
import com.effective.android.service.pay.view.CheckoutCounterActivity
import com.effective.android.service.pay.view.GooglePayActivity
import com.plugin.component.anno.AutoInjectImpl

import io.reactivex.Flowable

import kotlin.Pair

@AutoInjectImpl(sdk = ServicePay::class)
class PaySdkImpl : ServicePay {
    override fun getWxOrderStr(uid: String, deviceId: String, token: String, product: Product): Flowable<Pair<Boolean, Product>> {
        return PayRepository.get().getWxOrderStr(uid, deviceId, token, product)
    }

    override fun getPurchaseConfig(uid: String, deviceId: String, token: String): Flowable<Pair<Boolean, MutableList<Product>?>> {
        // toMutableList copies the repository's list into a new mutable one; the success flag
        // passes through unchanged.
        return PayRepository.get().getPurchaseConfig(uid, deviceId, token).map { Pair(it.first, it.second.toMutableList()) }
    }

    override fun getSupervisorPurchaseConfig(uid: String, deviceId: String, token: String): Flowable<Pair<Boolean, MutableList<Product>?>> {
        return PayRepository.get().getSupervisorPurchaseConfig(uid, deviceId, token).map { Pair(it.first, it.second.toMutableList()) }
    }

    override fun setPayMainRouterListener(payMainRouterListener: PayMainRouterListener) {
        // Stored on the repository object, so each later call overwrites the listener set before
        // it.
        PayRepository.get().payMainRouterListener = payMainRouterListener
    }

    override fun pay(context: Context, product: Product) {
        // When isOverSea() is true, GooglePayActivity is started; otherwise
        // CheckoutCounterActivity is started. Both are given the same product.
        if (BuildConfigHelper.isOverSea()) {
            GooglePayActivity.start(context, product)
        } else {
            CheckoutCounterActivity.start(context, product)
        }
    }

    override fun weChatpay(activity: Activity, product: Product, callback: (result: Boolean) -> Unit) {
        // A new WechatPay is built around the given activity on every call, and the callback is
        // passed straight to it.
        WechatPay(activity).pay(product, callback)
    }


}
