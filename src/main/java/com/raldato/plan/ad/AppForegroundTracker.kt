/*
 * Watches the whole process moving between background and foreground, and asks for a hot-start
 * splash on return. attach must run first, because both callbacks return early while no context is
 * stored; registerProcessLifecycle then hooks this object into ProcessLifecycleOwner. onStop
 * stamps the background time, and each onStart after the first reads the elapsed time and hands it
 * to SplashAdManager.
 */
package com.raldato.plan.ad

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * 进程级前后台监视器。通过 [androidx.lifecycle.ProcessLifecycleOwner] 监听应用整体
 * 前后台切换，区分 "冷启动 vs 热启动"：
 *
 * - 第一次 `onStart` 是进程进入前台的信号（冷启动），不触发开屏。
 * - 只有应用已经至少进后台一次之后再次进入前台，才触发热启开屏。
 *
 * 进入前台时取上次进入后台以来的时长，交给热启开屏判断。
 */
object AppForegroundTracker : DefaultLifecycleObserver {

    @Volatile
    private var hasProcessStarted: Boolean = false

    @Volatile
    private var appCtx: Context? = null

    fun attach(context: Context) {
        appCtx = context.applicationContext
    }

    override fun onStart(owner: LifecycleOwner) {
        // Without a stored context this returns before hasProcessStarted is set. The first start
        // seen after attach therefore counts as the cold start.
        val ctx = appCtx ?: return
        if (!hasProcessStarted) {
            // 冷启动首次 Start，不弹热启开屏。
            hasProcessStarted = true
            return
        }
        val bgDuration = SplashAdFrequency.backgroundDurationMs(ctx)
        // A zero or negative background duration skips the hot splash.
        if (bgDuration > 0L) {
            SplashAdManager.tryShowHot(ctx, bgDuration)
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        val ctx = appCtx ?: return
        SplashAdFrequency.markEnteredBackground(ctx)
    }

    /** 注册到进程级生命周期。 */
    fun registerProcessLifecycle() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }
}
