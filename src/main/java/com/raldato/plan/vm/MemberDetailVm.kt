/*
 * Loads the purchase configuration on an IO thread and publishes it as a LiveData pair of a
 * success flag and a product list. getConfig starts the request, and destroy cancels it along with
 * any purchase subscription.
 */
package com.raldato.plan.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.raldato.plan.data.Repository
import com.effective.android.service.pay.Product
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class MemberDetailVm : ViewModel() {

    /**
     * After an error the pair is false with an empty list; on success the pair from the repository
     * is posted unchanged.
     */
    private val products = MutableLiveData<Pair<Boolean, List<Product>>>()

    fun products(): LiveData<Pair<Boolean, List<Product>>> = products

    private var doPurchaseDisposable: Disposable? = null
    private var getConfigDisposable: Disposable? = null

    fun destroy() {
        getConfigDisposable?.let {
            if (!it.isDisposed) it.dispose()
        }
        doPurchaseDisposable?.let {
            if (!it.isDisposed) it.dispose()
        }
    }

    /**
     * Any running request is disposed first, so after repeated calls only the latest subscription
     * can post a result.
     */
    fun getConfig() {
        getConfigDisposable?.let {
            if (!it.isDisposed) it.dispose()
        }
        getConfigDisposable = Repository.get().getPurchaseConfig()
            .subscribeOn(Schedulers.io())
            .subscribeBy(onError = {
                products.postValue(Pair(false, ArrayList()))
            }, onNext = {
                products.postValue(it)
            })
    }
}
