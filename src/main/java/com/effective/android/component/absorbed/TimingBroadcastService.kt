/*
 * Runs a per-second countdown or count-up timer and reports progress by broadcasting timeIntent.
 * onStartCommand picks the mode and starting point, either from a restored TimingStatusStore or
 * from intent extras, then calls startCountTime or startTiming. TimerEvents received over the
 * event bus pause the timer, resume it from mTimingSeconds, or stop the service. Each tick writes
 * mTimingSeconds, so a resume continues from the last reported second. Bus registration in
 * onCreate is undone in onDestroy, which also cancels any pending ticks.
 */
package com.effective.android.component.absorbed

import android.app.Service
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils

import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.util.LogUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TimingBroadcastService : Service() {

    companion object {
        const val ACTION = "com.raldato.plan"
        const val KEY_TIMING_STATUS_STORE = "KEY_TIMING_STATUS_STORE_%s"
        const val TAG = "TimingService"
    }

    /**
     * Decides which start method a continue event calls.
     */
    private var mIsCountDown = true
    var countDownTimer: CountDownTimer? = null
    var timingHandler: Handler? = null
    /**
     * One intent is reused for every broadcast, so extras put on it earlier stay on it in later
     * sends unless overwritten.
     */
    var timeIntent: Intent = Intent("com.raldato.plan")
    private var mTimingStatusRestore: TimingStatusStore? = null
    private var mPlanId: String? = null
    private var mTimingSeconds: Long = 0
    /**
     * Countdown length in seconds; set only when counting down.
     */
    private var mTargetSeconds: Long = 0

    override fun onCreate() {
        super.onCreate()
        LogUtils.i("TimingService", "onCreate")
        // 注册订阅者
        EventbusUtils.register(this)
    }

    /**
     * Runs on the main thread, the same one that delivers the timer and handler callbacks. Pause
     * cancels both but keeps mTimingSeconds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TimerEvent) {
        when (event.type) {
            TimerEvent.TYPE_ACTION_PAUSE -> {
                countDownTimer?.cancel()
                timingHandler?.removeCallbacksAndMessages(null)
            }

            TimerEvent.TYPE_ACTION_CONTINUE -> {
                if (mIsCountDown) {
                    // Both start methods cancel existing callbacks first, so repeated continue
                    // events do not run two timers.
                    startCountTime(mTimingSeconds, mTargetSeconds)
                } else {
                    startTiming(mTimingSeconds)
                }
            }

            TimerEvent.TYPE_ACTION_STOP -> {
                stopSelf()
            }
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        LogUtils.i("TimingService", "onStartCommand")
        mTimingStatusRestore = intent.getSerializableExtra("timing_status_restore") as TimingStatusStore?
        mPlanId = intent.getStringExtra("extra_plan_id")
        // A restore extra takes priority over the other extras.
        if (mTimingStatusRestore != null) {
            // restore
            mIsCountDown = mTimingStatusRestore!!.isCountDown
            mTargetSeconds = mTimingStatusRestore!!.targetSeconds
            // If the snapshot was paused, no time has passed; otherwise whole seconds since the
            // saved millisecond timestamp are added. For example, 100 saved seconds saved 30500 ms
            // ago resume at 130.
            val diffSecond = if (mTimingStatusRestore!!.isPause) 0L else {
                val currentSeconds = System.currentTimeMillis()
                ((currentSeconds - mTimingStatusRestore!!.currentTime) / 1000).toLong()
            }
            val timingSeconds = mTimingStatusRestore!!.timingAlreadySeconds + diffSecond
            if (mIsCountDown) {
                startCountTime(timingSeconds, mTargetSeconds)
            } else {
                startTiming(timingSeconds)
            }
        } else {
            mIsCountDown = intent.getBooleanExtra("is_countdown", true)
            if (mIsCountDown) {
                // Takes the part before the colon as minutes: "30:00" gives a target of 1800 s. A
                // missing or empty value gives 25 minutes (1500 s). A non-numeric value throws
                // from toInt.
                val tomatoTime = intent.getStringExtra("tomato_time")?.split(":")?.get(0)
                val minute = if (!TextUtils.isEmpty(tomatoTime)) tomatoTime!!.toInt() else 25
                mTargetSeconds = minute * 60.toLong()
                startCountTime(0, mTargetSeconds)
            } else {
                startTiming(0L)
            }
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        LogUtils.i("TimingService", "onBind")
        return null
    }

    override fun onUnbind(intent: Intent?): Boolean {
        LogUtils.i("TimingService", "onUnbind")
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        timingHandler?.removeCallbacksAndMessages(null)
        LogUtils.i("TimingService", "onDestroy")
        // 解绑订阅者
        EventbusUtils.unregister(this)

        super.onDestroy()
    }

    private fun startCountTime(timingAlreadySeconds: Long, targetSeconds: Long) {
        var timingSeconds = timingAlreadySeconds
        // After a long restore gap, elapsed time can already exceed the target. In that case
        // finish is broadcast with the target as elapsed time, and no timer starts. An equal value
        // gives a zero-length timer, which calls onFinish at once.
        if (timingSeconds > targetSeconds) {
            timeIntent.putExtra("countdown_finish", true)
            timeIntent.putExtra("countdown_timing_second", targetSeconds)
            sendBroadcast(timeIntent)
            stopSelf()
            return
        }
        countDownTimer?.cancel()
        timingHandler?.removeCallbacksAndMessages(null)
        countDownTimer = object : CountDownTimer((targetSeconds - timingSeconds) * 1000, 1000) {
            override fun onFinish() {
                LogUtils.i("TimingService", "Timer finished")
                timeIntent.putExtra("countdown_finish", true)
                timeIntent.putExtra("countdown_timing_second", targetSeconds)
                sendBroadcast(timeIntent)
                stopSelf()
            }

            override fun onTick(millisUntilFinished: Long) {
                // 通过广播传递数据
                timingSeconds = targetSeconds - (millisUntilFinished / 1000)
                mTimingSeconds = timingSeconds
                LogUtils.i("TimingService", "Countdown seconds remaining: ${millisUntilFinished / 1000}")
                timeIntent.putExtra("countdown_remain_second", millisUntilFinished / 1000)
                timeIntent.putExtra("countdown_timing_second", timingSeconds)
                timeIntent.putExtra("countdownTimerFinished", false)
                sendBroadcast(timeIntent)
            }
        }.apply {
            start()
        }
    }

    /**
     * Counts up with no upper bound until a pause or stop event, or until the service is
     * destroyed.
     */
    fun startTiming(timingAlreadySeconds: Long) {
        var timingSeconds = timingAlreadySeconds
        mTimingSeconds = timingAlreadySeconds
        countDownTimer?.cancel()
        timingHandler?.removeCallbacksAndMessages(null)
        timingHandler = Handler(Looper.getMainLooper())
        val timingTask = object : Runnable {
            override fun run() {
                // The first run is posted immediately, so starting from 0 first broadcasts 1.
                timingSeconds++
                mTimingSeconds = timingSeconds
                LogUtils.i("TimingService", "timing seconds: $timingSeconds")
                // Reposting keeps the one-second chain alive until removeCallbacksAndMessages
                // clears it.
                timingHandler?.postDelayed(this, 1000)
                timeIntent.putExtra("countdown_timing_second", timingSeconds)
                sendBroadcast(timeIntent)
            }
        }
        timingHandler?.post(timingTask)
    }

}
