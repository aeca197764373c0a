/*
 * Implements LogSdk by forwarding each logging call to the LogRepo singleton and returning its
 * Disposable. It also opens the debug log screen on request and stores the router listener in the
 * log package's Repository object, where it stays until replaced.
 */
package com.raldato.plan.service.log

import android.content.Context
import com.raldato.plan.service.log.data.LogRepo
import com.raldato.plan.service.log.debugLog.DebugLogActivity
import com.plugin.component.anno.AutoInjectImpl
import io.reactivex.disposables.Disposable
import org.json.JSONException
import org.json.JSONObject

@AutoInjectImpl(sdk = LogSdk::class)
class LogSdkImpl : LogSdk {
    override fun goDebugActivity(context: Context) {
        DebugLogActivity.start(context)
    }

    @Throws(JSONException::class)
    override fun logKey(key: String, value: JSONObject?): Disposable {
        return LogRepo.get().logKey(key, value)
    }

    @Throws(JSONException::class)
    override fun logView(key: String, value: JSONObject?): Disposable {
        return LogRepo.get().logView(key, value)
    }

    override fun post(jsonObject: JSONObject): Disposable {
        return LogRepo.get().post(jsonObject)
    }

    override fun setLogMainRouterListener(logMainRouterListener: LogMainRouterListener) {
        // This is the log package's Repository object, not the plan data Repository of the same
        // name.
        Repository.mainRouterListener = logMainRouterListener
    }
}
