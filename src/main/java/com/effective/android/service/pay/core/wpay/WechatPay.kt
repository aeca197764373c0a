/*
 * Hands a product's prepared WeChat prepay fields to the shared service-account SDK and returns at
 * once, without subscribing to anything.
 */
package com.effective.android.service.pay.core.wpay

import android.app.Activity

import com.effective.android.service.pay.Product
import com.effective.android.service.pay.Sdks
import com.effective.android.service.pay.core.IPay

import io.reactivex.disposables.Disposable

class WechatPay(private val activity: Activity) : IPay {

    override fun pay(product: Product, callback: (success: Boolean) -> Unit): Disposable {
        activity.toString()
        val sdk = Sdks.serviceAccount
        // Each field must already be filled, for example by PayRepository.getWxOrderStr. A null
        // throws NullPointerException before the SDK is called.
        val wxPartnerid = product.wxPartnerid!!
        val wxPrepadyId = product.wxPrepadyId!!
        val wxNoncestr = product.wxNoncestr!!
        val wxTimestamp = product.wxTimestamp!!
        val wxSign = product.wxSign!!
        sdk.sendWxPay(wxPartnerid, wxPrepadyId, wxNoncestr, wxTimestamp, wxSign)
        // No subscription is held, so this Disposable already reports itself as disposed, and
        // dispose does nothing.
        return object :Disposable{
            override fun isDisposed(): Boolean {
               return true
            }

            override fun dispose() {
            }

        }
    }


}
