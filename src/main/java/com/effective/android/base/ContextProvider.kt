package com.effective.android.base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

/**
 * Holds the Application for code that has no Context of its own. Both the property form
 * (globalContext) and the getter form (getGlobalContext()) are offered to callers.
 */
class ContextProvider {

    companion object {

        @SuppressLint("StaticFieldLeak")
        @get:JvmName("globalContextProp")
        lateinit var globalContext: Context
            private set

        @get:JvmName("globalApplicationProp")
        lateinit var globalApplication: Application
            private set

        fun getGlobalContext(): Context = globalContext

        fun getGlobalApplication(): Application = globalApplication

        /**
         * Called first in Application.onCreate, so the context is set even in a process the
         * system restarted after a crash (where no screen set it up).
         */
        fun markSureContextInitIfCrashAutoAlive(application: Application) {
            globalApplication = application
            globalContext = application.applicationContext ?: application
        }
    }
}
