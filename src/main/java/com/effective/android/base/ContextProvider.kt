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
         * Called first in Application.onCreate; also covers a process restarted after a crash,
         * where nothing else has set the context yet. Later calls keep the first application.
         */
        fun markSureContextInitIfCrashAutoAlive(application: Application) {
            if (!this::globalApplication.isInitialized) {
                globalApplication = application
                globalContext = application.applicationContext ?: application
            }
        }
    }
}
