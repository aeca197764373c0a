/*
 * Starts the AMPS ad SDK at most once per successful init and reports whether that start
 * succeeded. initIfNeeded builds an AMPSInitConfig with the app id and passes it, with the
 * application context, to AMPSSDK.init. The shared inited flag turns true only inside the success
 * callback, and isReady reads that same flag.
 */
package com.raldato.plan.ad

import android.content.Context
import android.util.Log
import xyz.adscope.amps.AMPSSDK
import xyz.adscope.amps.common.AMPSError
import xyz.adscope.amps.init.AMPSInitConfig
import xyz.adscope.amps.init.inter.IAMPSInitCallback
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 广告 SDK 统一初始化入口。
 *
 * 单次 init 成功后全进程共享。
 */
object AdSdkInitializer {

    private const val TAG = "AdSdkInitializer"

    private val inited = AtomicBoolean(false)

    /**
     * 尚未初始化成功时发起 AMPS init，成功后再调用无副作用。
     *
     * @param context 内部会取 Application 级别 Context
     * @param appId 广告平台分配的 appId
     */
    fun initIfNeeded(context: Context, appId: String = AmpsConstants.APP_ID) {
        // The flag is set only on success. After a failure callback or a thrown exception it stays
        // false, so a later call starts init again.
        if (inited.get()) return
        try {
            val config = AMPSInitConfig.Builder()
                .setAppId(appId)
                .build()
            AMPSSDK.init(context.applicationContext, config, object : IAMPSInitCallback {
                override fun successCallback() {
                    inited.set(true)
                    Log.i(TAG, "AMPS init ok, appId=$appId")
                }

                override fun failCallback(error: AMPSError?) {
                    Log.e(TAG, "AMPS init failed: $error")
                }
            })
        } catch (t: Throwable) {
            Log.e(TAG, "AMPS init failed", t)
        }
    }

    /**
     * This stays false until the asynchronous success callback has run, not merely until
     * initIfNeeded returns.
     */
    fun isReady(): Boolean = inited.get()
}
