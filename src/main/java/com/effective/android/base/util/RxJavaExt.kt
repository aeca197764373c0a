/*
 * Adds safeSubscribeBy extensions to RxJava Flowable and Observable that take Kotlin lambdas,
 * subscribe through safeSubscribe and return the subscriber or observer as a Disposable. Omitted
 * callbacks default to shared stub lambdas. The conversion helpers recognize these stubs by
 * identity and swap them for RxJava's own empty or missing-error handlers.
 */
package com.effective.android.base.util

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.annotations.BackpressureKind
import io.reactivex.annotations.BackpressureSupport
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.annotations.SchedulerSupport
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.observers.DisposableObserver
import io.reactivex.subscribers.DisposableSubscriber

/**
 * These stubs are compared with ===, so a default is detected only when the caller passes nothing;
 * a freshly written empty lambda counts as a real callback.
 */
private val onNextStub: (Any) -> Unit = {}
private val onErrorStub: (Throwable) -> Unit = {}
private val onCompleteStub: () -> Unit = {}

private fun <T : Any> ((T) -> Unit).asConsumer(): Consumer<T> {
    if (this === onNextStub) {
        @Suppress("UNCHECKED_CAST")
        return Functions.emptyConsumer<T>() as Consumer<T>
    } else {
        return Consumer { this(it) }
    }
}

private fun (() -> Unit).asOnCompleteAction(): Action {
    if (this === onCompleteStub) {
        return Functions.EMPTY_ACTION
    } else {
        return Action { this() }
    }
}

private fun ((Throwable) -> Unit).asOnErrorConsumer(): Consumer<Throwable> {
    if (this === onErrorStub) {
        return Functions.ON_ERROR_MISSING
    } else {
        return Consumer { this(it) }
    }
}

@CheckReturnValue
@BackpressureSupport(BackpressureKind.UNBOUNDED_IN)
@SchedulerSupport(SchedulerSupport.NONE)
fun <T : Any> Flowable<T>.safeSubscribeBy(
        onError: (Throwable) -> Unit = onErrorStub,
        onComplete: () -> Unit = onCompleteStub,
        onNext: (T) -> Unit = onNextStub): Disposable {
    // safeSubscribe routes exceptions thrown from these callbacks to RxJavaPlugins.onError. The
    // subscriber is returned, so the caller can cancel before the first item.
    return object : DisposableSubscriber<T>(){
        /**
         * After handing the item on, the subscriber disposes itself, so onNext is delivered for at
         * most the first item.
         */
        override fun onNext(next: T) {
            onNext.invoke(next)
            dispose()
        }

        /**
         * The error lambda is invoked directly here, so the default stub simply does nothing with
         * the throwable.
         */
        override fun onError(error: Throwable) {
            onError.invoke(error)
            dispose()
        }

        override fun onComplete() {
            onComplete.invoke()
            dispose()
        }
    }.also { safeSubscribe(it) }
}

@CheckReturnValue
@BackpressureSupport(BackpressureKind.UNBOUNDED_IN)
@SchedulerSupport(SchedulerSupport.NONE)
fun <T : Any> Observable<T>.safeSubscribeBy(
        onError: (Throwable) -> Unit = onErrorStub,
        onComplete: () -> Unit = onCompleteStub,
        onNext: (T) -> Unit = onNextStub): Disposable {
    // Every item arrives until a terminal event, unless the caller disposes the returned observer.
    return object : DisposableObserver<T>(){
        override fun onNext(next: T) {
            onNext.invoke(next)
        }

        override fun onError(error: Throwable) {
            // Routed through asOnErrorConsumer, so that when no onError was given, RxJava's
            // missing-error consumer receives the throwable.
            onError.asOnErrorConsumer().accept(error)
        }

        override fun onComplete() {
            onComplete.invoke()
        }

    }.also { safeSubscribe(it) }
}
