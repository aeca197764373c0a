package com.effective.android.base.rxjava

import io.reactivex.Flowable
import java.util.concurrent.Callable

object RxCreator {

    /**
     * Emits the block's result once. A null result arrives as onError (NullPointerException),
     * so "nothing found" can be handled in onError.
     */
    fun <T : Any> createFlowable(callable: () -> T?): Flowable<T> =
        Flowable.fromCallable { callable() ?: throw NullPointerException("createFlowable: the callable returned null") }

    fun <T> createFlowable(callable: Callable<T>): Flowable<T> = Flowable.fromCallable(callable)
}
