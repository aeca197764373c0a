/*
 * Exposes one LiveData per pay channel. doAliPurchase and doWxPurchase read uid, deviceId and
 * token from Sdks.serviceAccount and get an order Flowable from PayRepository. order() subscribes
 * to it and writes the outcome into that channel's LiveData. destroy() disposes of any requests
 * that are still running.
 */
package com.effective.android.service.pay.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.service.pay.Product
import com.effective.android.service.pay.Sdks
import com.effective.android.service.pay.data.PayRepository
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

/**
 * Places Alipay and WeChat orders for the logged-in user. Each result is (success, product with
 * the order fields filled), or (false, null) when the request fails.
 */
class CheckoutCounterActivityVm : ViewModel() {

    /**
     * The two channels are kept apart so a screen can observe the Alipay and WeChat answers on
     * their own.
     */
    private val aliPayOrderLd = MutableLiveData<Pair<Boolean, Product?>>()
    private val wxPayOrderLd = MutableLiveData<Pair<Boolean, Product?>>()
    private val disposables = CompositeDisposable()

    fun aliPayOrder(): LiveData<Pair<Boolean, Product?>> = aliPayOrderLd

    fun wxPayOrder(): LiveData<Pair<Boolean, Product?>> = wxPayOrderLd

    /**
     * The account is read at call time, so each order carries the credentials current at that
     * moment.
     */
    fun doAliPurchase(product: Product) {
        val account = Sdks.serviceAccount
        order(aliPayOrderLd, PayRepository.get().getAliOrderStr(account.uid, account.deviceId, account.token, product))
    }

    fun doWxPurchase(product: Product) {
        val account = Sdks.serviceAccount
        order(wxPayOrderLd, PayRepository.get().getWxOrderStr(account.uid, account.deviceId, account.token, product))
    }

    /**
     * Any error becomes (false, null), so observers never see an exception. Each call adds its own
     * subscription, so two quick calls run side by side and the later answer overwrites the
     * earlier value.
     */
    private fun order(ld: MutableLiveData<Pair<Boolean, Product?>>, request: Flowable<Pair<Boolean, Product>>) {
        // ld.value may only be set on the main thread, so this relies on the composed schedulers
        // delivering results there.
        disposables.add(request.compose(RxSchedulers.flowableIoToMain())
            .subscribe({ ld.value = it }, { ld.value = Pair(false, null) }))
    }

    /**
     * clear() disposes of the running requests but leaves the container usable, so later purchases
     * still work.
     */
    fun destroy() {
        disposables.clear()
    }
}
