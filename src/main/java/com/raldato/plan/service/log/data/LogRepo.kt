/*
 * Builds JSON log entries and posts them with the current account's uid, device id and token.
 * logKey and logView put the key under "k" or "v" and delegate to post, which sends the JSON text
 * on the io scheduler and only logs the result. get() hands out one lazily created instance.
 */
package com.raldato.plan.service.log.data

import com.raldato.plan.service.log.Sdks
import com.effective.android.base.util.LogUtils
import com.effective.android.service.net.Type

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class LogRepo {

    /**
     * The account object is looked up once, on first post; its fields are read on every post.
     */
    private val account by lazy { Sdks.serviceAccount }
    /**
     * Fetches the API from serviceNet on every access instead of caching it.
     */
    private val sdk: LogApis
        get() = Sdks.serviceNet.service("https://logs.example/", Type.GSON, LogApis::class.java)

    /**
     * A null value leaves out "info"; logView differs only in the key name ("v" instead of "k").
     */
    fun logKey(key: String,value: JSONObject?): Disposable {
        val log = JSONObject()
        log.put("k",key)
        value?.apply {
            log.put("info",this)
        }
        return post(log)
    }


    fun logView(key: String,value: JSONObject?): Disposable {
        val log = JSONObject()
        log.put("v",key)
        value?.apply {
            log.put("info",this)
        }
        return post(log)
    }


    fun post(jsonObject: JSONObject): Disposable {
        return sdk.postlog(
            account.uid,
            account.deviceId,
            account.token,
            jsonObject.toString()
        ).subscribeOn(Schedulers.io())
            .subscribe({
                LogUtils.d("LogRepo", "result(${it.isSuccess}),data($jsonObject)")
            },{
                // Failures are only logged, so a failed entry is dropped without retry.
                LogUtils.d("LogRepo","result(fail), ${it.message}")
            })
    }

    companion object {

        private var instance: LogRepo? = null
            get() {
                // The instance is created on first read, so the !! in get() never meets null.
                if (field == null) {
                    field = LogRepo()
                }
                return field
            }

        @Synchronized
        fun get(): LogRepo {
            return instance!!
        }
    }
}
