/*
 * Hosts a single splash ad and reports the end of the flow through onFinish, guarded by the
 * finished flag so the callback runs at most once. onViewCreated starts a 6-second overall timer
 * and defers loadAd by one post so the container can be measured first. The SDK listener then
 * shows the ad once it loads, cancels the timer when the ad is shown, and ends the flow on failure
 * or dismissal. Dismissal goes through jumpWhenCanClick, which uses canJumpImmediately (set in
 * onResume, cleared in onPause) to wait until the fragment is resumed. onDestroyView clears
 * pending callbacks and destroys the ad.
 */
package com.raldato.plan.ad

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.raldato.plan.serviceAd.R

import xyz.adscope.amps.ad.splash.AMPSSplashAd
import xyz.adscope.amps.ad.splash.AMPSSplashLoadEventListener
import xyz.adscope.amps.common.AMPSError
import xyz.adscope.amps.config.AMPSRequestParameters
import xyz.adscope.amps.tool.util.AMPSScreenUtil

/**
 * 开屏广告 Fragment。
 *
 * 启动模式：
 *  - [MODE_COLD]（cold）：冷启动
 *  - [MODE_HOT]（hot）：热启动，广告展示后记录当日热启动展示次数
 *
 * 流程（两种模式一致）：
 *  1. onViewCreated 立刻启动 6s 全局兜底定时器
 *  2. 调用 [AMPSSplashAd] 加载广告
 *  3. onAmpsAdLoaded 时立即 show 到容器；onAmpsAdShow 取消兜底定时器并显示容器（hot 模式记频控）
 *  4. onAmpsAdDismiss / onAmpsAdFailed / 6s 兜底 → [onFinish]
 */
class SplashAdFragment : Fragment() {

    companion object {
        const val MODE_COLD = "cold"
        const val MODE_HOT = "hot"

        private const val ARG_MODE = "mode"
        private const val TAG = "SplashAdFragment"

        /** 全局最长停留，无论广告是否还在加载都会强制结束 */
        private const val OVERALL_TIMEOUT_MS = 6000L
        /** 广告 SDK 加载超时（传给 AMPSRequestParameters.timeOut） */
        private const val LOAD_TIMEOUT_MS = 5_000

        /**
         * Mode travels in the arguments so onCreate can read it back after the fragment is
         * recreated; any string other than MODE_HOT behaves like cold because only MODE_HOT is
         * checked later.
         */
        fun newInstance(mode: String): SplashAdFragment {
            val f = SplashAdFragment()
            f.arguments = Bundle().apply { putString(ARG_MODE, mode) }
            return f
        }
    }

    /** 全流程结束回调（广告展示结束 / 失败 / 兜底超时，都会回调一次） */
    var onFinish: (() -> Unit)? = null

    private var mode: String = MODE_COLD
    private var container: FrameLayout? = null
    private var splashAd: AMPSSplashAd? = null

    /**
     * Main-looper handler, so overallTimeout runs on the UI thread; every pending post is dropped
     * in onDestroyView.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * True while the fragment is resumed, or after a dismissal arrived while paused;
     * jumpWhenCanClick reads it to decide whether to finish now or wait.
     */
    private var canJumpImmediately = false
    private var finished = false

    private val overallTimeout = Runnable {
        Log.w(TAG, "overall timeout, force finish")
        finishAd()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key fall back to cold mode.
        mode = arguments?.getString(ARG_MODE) ?: MODE_COLD
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.ad_activity_splash_ad, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val c = view.findViewById<FrameLayout>(R.id.ad_ads_fl)
        container = c

        val activity = context
        if (activity == null) {
            finishAd()
            return
        }
        val spaceId = "YOUR_AMPS_SPACE_ID"
        if (spaceId.isEmpty()) {
            Log.w(TAG, "no spaceId, finish")
            finishAd()
            return
        }

        // The timer starts before loading so a slow or silent SDK still ends the flow after 6000
        // ms, unless onAmpsAdShow cancels it first.
        handler.postDelayed(overallTimeout, OVERALL_TIMEOUT_MS)
        // viewCreated 后 container 的 width/height 还未布局完成，post 到主线程下一帧再加载广告
        c?.post { loadAd(spaceId) }
    }

    override fun onResume() {
        super.onResume()
        // 离开期间已收到关闭回调时，回到前台再结束
        if (canJumpImmediately) {
            jumpWhenCanClick()
        }
        // Set after the check, so the first resume does not finish; it only marks that a later
        // dismissal may finish immediately.
        canJumpImmediately = true
    }

    override fun onPause() {
        super.onPause()
        canJumpImmediately = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Passing null removes every pending callback, so overallTimeout cannot call finishAd
        // after the view is gone.
        handler.removeCallbacksAndMessages(null)
        try {
            splashAd?.destroy()
        } catch (_: Throwable) {
        }
        splashAd = null
        container = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // 兜底：宿主退出但 finish 流程未走到，触发一次结束回调
        if (!finished) {
            finished = true
            onFinish?.invoke()
        }
        onFinish = null
    }

    private fun loadAd(spaceId: String) {
        val activity = this.activity ?: run {
            finishAd(); return
        }
        val containerNonNull = container ?: run {
            finishAd(); return
        }

        // 优先使用容器宽高，未布局完成时退回屏幕尺寸
        val width = containerNonNull.width.takeIf { it > 0 } ?: AMPSScreenUtil.getScreenWidth(activity)
        val height = containerNonNull.height.takeIf { it > 0 } ?: AMPSScreenUtil.getScreenHeight(activity)
        Log.i(TAG, "load splash ad size=${width}x${height}")

        val parameters = AMPSRequestParameters.Builder()
            .setSpaceId(spaceId)
            .setTimeOut(LOAD_TIMEOUT_MS)
            .setWidth(width)
            .setHeight(height)
            .build()

        val ad = AMPSSplashAd(activity, parameters, object : AMPSSplashLoadEventListener {
            override fun onAmpsAdClicked() {
                Log.i(TAG, "onAmpsAdClicked")
            }

            override fun onAmpsAdDismiss() {
                Log.i(TAG, "onAmpsAdDismiss")
                jumpWhenCanClick()
            }

            override fun onAmpsAdFailed(error: AMPSError) {
                Log.w(TAG, "onAmpsAdFailed code=${error.code} msg=${error.message}")
                finishAd()
            }

            override fun onAmpsAdLoaded() {
                Log.i(TAG, "onAmpsAdLoaded")
                splashAd?.show(containerNonNull)
            }

            override fun onAmpsAdShow() {
                Log.i(TAG, "onAmpsAdShow")
                // 取消全局兜底：广告已开始展示，按广告自身事件结束
                handler.removeCallbacks(overallTimeout)
                containerNonNull.alpha = 1f
                if (mode == MODE_HOT) {
                    // Only hot starts add to the daily count in SplashAdFrequency, and the count
                    // goes up on show, not on load.
                    context?.let { SplashAdFrequency.recordHotShow(it) }
                }
            }
        })
        ad.loadAd()
        splashAd = ad
    }

    /**
     * 第一次回调只置 canJumpImmediately=true，等用户回到 app 触发 onResume 再真正结束
     */
    private fun jumpWhenCanClick() {
        // Dismissed while resumed: the flag is true, so the flow finishes now. Dismissed while
        // paused: the flag becomes true, and the next onResume sees it and calls back here to
        // finish.
        if (canJumpImmediately) {
            finishAd()
        } else {
            canJumpImmediately = true
        }
    }

    private fun finishAd() {
        // Timeout, failure and dismissal can each arrive, and onDestroy checks the same flag, so
        // onFinish fires at most once.
        if (finished) return
        finished = true
        handler.removeCallbacks(overallTimeout)
        onFinish?.invoke()
    }
}
