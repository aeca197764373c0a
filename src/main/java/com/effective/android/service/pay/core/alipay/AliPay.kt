/*
 * Runs an Alipay payment from a product's prepared order string and reports success or failure
 * through the callback. The payV2 call runs inside a Flowable that is composed with the io-to-main
 * transformer. The subscriber turns the status into a boolean, and errors also report false.
 */
package com.effective.android.service.pay.core.alipay

import android.app.Activity
import android.text.TextUtils

import com.alipay.sdk.app.PayTask
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.LogUtils
import com.effective.android.service.pay.Product
import com.effective.android.service.pay.core.IPay

import io.reactivex.disposables.Disposable

class AliPay(private val activity: Activity) : IPay {

    override fun pay(product: Product, callback: (success: Boolean) -> Unit): Disposable {

        return RxCreator.createFlowable<PayResult> {
            val aLiorderSrc = product.aLiorderSrc
            val alipay = PayTask(activity)
            // payV2's result map is wrapped in PayResult so that resultStatus can be compared
            // below.
            PayResult(alipay.payV2(aLiorderSrc, true))
        }.compose(RxSchedulers.flowableIoToMain<PayResult>())
            .subscribe(
                { payResult ->
                    // "9000" is the status for a successful payment
                    if (TextUtils.equals(payResult.resultStatus, "9000")) {
                        callback.invoke(true)
                    } else {
                        callback.invoke(false)
                    }
                    LogUtils.d("IPay", payResult.toString())
                },
                { throwable ->
                    LogUtils.d("IPay", throwable.message ?: "")
                    // An exception from reading the order string or from payV2 also reports
                    // failure, so the caller still gets an outcome.
                    callback.invoke(false)
                })
    }


}
