/*
 * Runs a second-based countdown for a recording prompt and hands the display to subclasses through
 * updateView. playAudioRecordAnim stores the start time and posts MSG_UPDATE, and the handler then
 * recomputes the seconds left every delayUpdate ms and re-posts itself. switchStateByCountDown
 * maps the seconds left to a state, and updateTipsByState lets callers force one. MUTE and WARN
 * stop the ticking and post MSG_STOP_ANIM, which resets the state to RECORD, 1500 ms later. The
 * handler uses the no-argument Handler constructor, so the object must be created on a thread with
 * a Looper.
 */
package com.raldato.plan.audio

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Message
import androidx.annotation.CallSuper

/**
 * 录制语音
 *
 * @param activity Activity
 * @param audioRecordMaxTime 语音的最大长度，单位为秒
 */
public abstract class BaseAudioUiHelper constructor(val activity: Activity, val audioRecordMaxTime: Int) {

    /*录音器*/
    var audioMessageHelper: AudioRecorder? = null

    protected var startTime: Long = 0
        private set
    /**
     * Whole seconds left, written by the handler tick and reset to audioRecordMaxTime on start and
     * stop.
     */
    protected var countDown: Int = 0
    /**
     * 录音长度是否足够
     */
    var isLengthEnough: Boolean = false
        private set
    /*状态*/
    protected var state: AudioState? = null
        private set

    /**
     * 音频长度是否足够
     */
    public fun checkLengthEnough(): Boolean {
        // Needs at least one whole elapsed second. Example: max 60 and countDown 59 gives 1, which
        // is enough.
        isLengthEnough = audioRecordMaxTime - countDown >= 1
        return isLengthEnough
    }

    protected abstract fun updateView()


    public fun onDestory() {
        // Drops all pending ticks and stop messages so nothing runs after teardown.
        handler.removeCallbacksAndMessages(null)
    }

    var handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {

        override fun handleMessage(msg: Message) {
            val `what` = msg.what
            if (`what` == MSG_UPDATE) {
                // Elapsed time is truncated to whole seconds. Example: max 60 and 1999 ms elapsed
                // gives useTime 1 and countDown 59.
                val useTime = ((System.currentTimeMillis() - startTime) / 1000).toInt()
                countDown = audioRecordMaxTime - useTime
                switchStateByCountDown()
                // The tick re-posts itself and keeps going until MSG_UPDATE is removed.
                sendMessageDelayed(Message.obtain(this, MSG_UPDATE), delayUpdate)
            } else if (`what` == MSG_STOP_ANIM) {
                stopAudioRecordAnim()
            }
        }
    }

    /**
     * 播放录音的动画提示
     */
    @CallSuper
    public fun playAudioRecordAnim() {
        countDown = audioRecordMaxTime
        startTime = System.currentTimeMillis()
        // Clears pending messages so a restart never runs two tick chains.
        handler.removeMessages(MSG_STOP_ANIM)
        handler.removeMessages(MSG_UPDATE)
        Message.obtain(handler, MSG_UPDATE).sendToTarget()
    }

    /**
     * 延迟间隔
     */
    val delayUpdate: Long
        get() = 200

    /**
     * 停止录音动画
     */
    @CallSuper
    public fun stopAudioRecordAnim() {
        handler.removeMessages(MSG_UPDATE)

        // 恢复默认状态
        countDown = audioRecordMaxTime
        state = AudioState.RECORD
    }

    /**
     * 根据倒计时时长来切换状态
     */
    public fun switchStateByCountDown() {
        val currentState = state
        // DELETE freezes the state against the countdown until updateTipsByState sets another one.
        if (currentState == AudioState.DELETE) {
            return
        }
        // COUNT_OVER redraws only when first entered, COUNT redraws on every tick to show the
        // changing number, and above 10 seconds the state is set back to RECORD.
        if (countDown <= 1) {
            if (currentState != AudioState.COUNT_OVER) {
                state = AudioState.COUNT_OVER
                updateView()
            }
        } else if (countDown <= 10) {
            if (currentState != AudioState.COUNT) {
                state = AudioState.COUNT
            }
            updateView()
        } else {
            state = AudioState.RECORD
            updateView()
        }
    }

    /**
     * RECORD re-evaluates against the current countdown instead of being shown as is.
     */
    public fun updateTipsByState(value: AudioState?) {
        state = value
        when (value) {
            AudioState.RECORD -> switchStateByCountDown()
            AudioState.MUTE -> {
                updateView()
                handler.removeMessages(MSG_UPDATE)
                handler.sendMessageDelayed(Message.obtain(handler, MSG_STOP_ANIM), DELAY_STOP_ANIM.toLong())

                updateView()
                handler.removeMessages(MSG_UPDATE)
                handler.sendMessageDelayed(Message.obtain(handler, MSG_STOP_ANIM), DELAY_STOP_ANIM.toLong())
            }
            AudioState.WARN -> {
                updateView()
                handler.removeMessages(MSG_UPDATE)
                handler.sendMessageDelayed(Message.obtain(handler, MSG_STOP_ANIM), DELAY_STOP_ANIM.toLong())
            }
            else -> updateView()
        }
    }

    companion object {
        /*UI更新时延*/
        public const val DELAY_UPDATE: Int = 200
        /*UI结束时延*/
        public const val DELAY_STOP_ANIM: Int = 1500
        /*UI更新消息*/
        public const val MSG_UPDATE: Int = 100
        /*UI结束消息*/
        public const val MSG_STOP_ANIM: Int = 101

        public const val AUDIO_LEVEL_BASE: Int = 600
    }
}
