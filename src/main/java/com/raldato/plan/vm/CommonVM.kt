/*
 * Base ViewModel that gathers Rx subscriptions in one CompositeDisposable and disposes them all
 * when the ViewModel is cleared.
 */
package com.raldato.plan.vm

import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class CommonVM : ViewModel() {

    // read both as composDisposable and as getComposDisposable() by the screens
    @get:JvmName("composDisposable")
    val composDisposable: CompositeDisposable = CompositeDisposable()
    fun getComposDisposable() = composDisposable

    fun addDispose(disposable: Disposable) {
        composDisposable.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        // After this, any later addDispose call disposes its subscription at once.
        composDisposable.dispose()
    }
}
