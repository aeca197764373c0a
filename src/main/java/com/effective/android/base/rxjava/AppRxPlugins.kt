package com.effective.android.base.rxjava

import com.effective.android.base.util.LogUtils
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins

object AppRxPlugins {

    /**
     * Errors that reach no subscriber (e.g. after dispose) are logged instead of crashing the app.
     */
    @JvmStatic
    fun init() {
        RxJavaPlugins.setErrorHandler { e ->
            val cause = if (e is UndeliverableException && e.cause != null) e.cause else e
            LogUtils.e("AppRxPlugins", "undeliverable error: ${cause?.message}", cause)
        }
    }
}
