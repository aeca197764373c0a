package com.raldato.plan.service.log

import android.content.Context
import io.reactivex.disposables.Disposable
import org.json.JSONException
import org.json.JSONObject

interface LogSdk {
    fun goDebugActivity(context: Context)
    /**
     * logKey and logView may throw JSONException and return a Disposable for the started work.
     */
    @Throws(JSONException::class)
    fun logKey(key: String, value: JSONObject?): Disposable
    @Throws(JSONException::class)
    fun logView(key: String, value: JSONObject?): Disposable
    fun post(
        jsonObject: JSONObject
    ): Disposable

    fun setLogMainRouterListener(logMainRouterListener: LogMainRouterListener)
}
