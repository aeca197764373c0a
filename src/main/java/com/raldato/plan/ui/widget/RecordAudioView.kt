/*
 * Shows a voice-message bubble whose width grows with the clip length and whose label counts down
 * the seconds left while it plays. Binding a RecordMedia sets the width, label, URL and click
 * handler. A click asks the shared AudioPlayManager either to stop or to prepare this URL with the
 * view as listener. The manager's callbacks drive the status: ready starts the progress loop and
 * the icon animation, while completion, error and detach all go through onStop, which cancels the
 * loop and restores the idle icon and full duration.
 */
package com.raldato.plan.ui.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.raldato.plan.R
import com.raldato.plan.audio.player.AudioPlayManager
import com.raldato.plan.data.bean.RecordAttributes
import com.raldato.plan.data.bean.RecordMedia
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.DisplayUtils
import com.effective.android.base.util.LogUtils

/**
 * 音频气泡
 */
class RecordAudioView : LinearLayout, AudioPlayManager.Listener, View.OnClickListener {

    private var mEnablePlay = true
    private lateinit var layout_audio_play: LinearLayout
    private lateinit var iv_audio_play: ImageView
    private lateinit var tv_audio_play: TextView

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_record_audio, this)
        layout_audio_play = findViewById(R.id.layout_audio_play)
        iv_audio_play = findViewById(R.id.iv_audio_play)
        tv_audio_play = findViewById(R.id.tv_audio_play)
    }

    companion object {
        private const val TAG = "RecordAudioView"
    }

    var mRecordMedia: RecordMedia? = null
    var mUrl: String? = null
    private var mPlayTimeInMs: Int = 0
    private var mStatus = Status.STOP
    private var mStatusListener: StatusListener? = null


    /**
     * Polls the manager's progress and shows duration minus played time; a negative progress or no
     * bound media ends the loop without rescheduling. Each next run is aligned to the next 100 ms
     * boundary: progress 1234 gives 1234 % 100 = 34, so the delay is 66 ms. It is lazy so the same
     * instance is posted by onReadyToPlay and removed by onStop.
     */
    private val mShowProgress: Runnable by lazy {
        object : Runnable {
            override fun run() {
                mPlayTimeInMs = AudioPlayManager.getInstance().progress
                if (mPlayTimeInMs < 0 || mRecordMedia == null) {
                    return
                }
                updateTime(mRecordMedia!!.duration - mPlayTimeInMs)
                postInvalidate()
                val delay = 100 - mPlayTimeInMs % 100
                postDelayed(this, delay.toLong())
            }
        }
    }

    interface StatusListener {
        fun onStart()
        fun onStop(playedTimeInMs: Int)
    }

    interface Status {
        companion object {
            const val STOP = 0

            const val LOADING = 1

            const val PLAYING = 2
        }
    }

    /**
     * Maps clip length onto an arctan curve between audioMinEdge and audioMaxEdge, so short clips
     * widen quickly and long ones level off. At 10 s, atan(1) is π/4 and 2/π·π/4 is 0.5, giving
     * the halfway width, about 123 dp between 86 and 160 dp. Zero or negative seconds give the
     * minimum, more than maxSeconds gives the maximum, and the final clamp keeps the result in
     * range.
     */
    private fun calculateBubbleWidth(seconds: Long, maxSeconds: Int): Int {
        val maxEdge = audioMaxEdge
        val minEdge = audioMinEdge
        val width: Int
        if (seconds <= 0) {
            width = minEdge
        } else if (seconds in 1..maxSeconds) {
            val diffEdge = maxEdge - minEdge
            width = (diffEdge * (2 / Math.PI) * Math.atan(seconds.toDouble() / 10) + minEdge).toInt()
        } else {
            width = maxEdge
        }

        return if (width < minEdge) {
            minEdge
        } else if (width <= maxEdge) {
            width
        } else {
            maxEdge
        }
    }

    /**
     * 最大边
     */
    private val audioMaxEdge: Int
        get() = DisplayUtils.dip2px(context, 160f)

    /**
     * 最小边
     */
    private val audioMinEdge: Int
        get() = DisplayUtils.dip2px(context, 86f)

    /**
     * 暂停动画
     */
    private fun endPlayAnim() {
        iv_audio_play.setBackgroundResource(R.drawable.ic_im_audio_animation_left_3)
    }

    /**
     * 退出页面时释放资源
     */
    override fun onDetachedFromWindow() {
        AudioPlayManager.getInstance().releaseIfAttached(this)
        super.onDetachedFromWindow()
    }

    /**
     * 初始化播放音频动画
     */
    private fun initPlayAnim() {
        iv_audio_play.setBackgroundResource(R.drawable.se_im_audio_animation_left)
    }

    override fun onBufferingUpdate(url: String?, percent: Int) {

    }

    override fun onClick(v: View) {
        if (mEnablePlay) {
            startPlay()
        }
    }

    override fun onCompletion(url: String?) {
        onStop(url)
    }

    override fun onDetachListener(url: String?) {
        onStop(url)
    }

    override fun onError(url: String?, what: Int, extra: Int) {
        onStop(url)
    }

    /**
     * Playback has begun: post starts the countdown at once, then the icon switches to its running
     * animation.
     */
    override fun onReadyToPlay(url: String?) {
        post(mShowProgress)
        setStatue(Status.PLAYING)
    }

    /**
     * Removing the runnable before setStatue(STOP) keeps a pending tick from overwriting the full
     * duration that stop() restores.
     */
    override fun onStop(url: String?) {
        removeCallbacks(mShowProgress)
        setStatue(Status.STOP)
        postInvalidate()
    }

    /**
     * 更新时间
     */
    fun updateTime(milliseconds: Long) {
        // Seconds go negative when played time passes the stored duration; the label is then
        // cleared instead of showing a negative count.
        val seconds = DateUtils.getSecondsByMilliseconds(milliseconds)
        if (seconds >= 0) {
            tv_audio_play.text = "$seconds\""
        } else {
            tv_audio_play.text = ""
        }
    }

    /**
     * 播放动画
     */
    private fun play() {
        val animDrawable = iv_audio_play.background as? AnimationDrawable
        if (animDrawable != null) {
            animDrawable.start()
        }
    }

    /**
     * 设置显示气泡的长度
     */
    private fun setAudioBubbleWidth(milliseconds: Long) {
        // Used as the maxSeconds cap, not as a pixel width: clips longer than 900 s get the
        // maximum edge.
        val parentWidth = 900
        val seconds = DateUtils.getSecondsByMilliseconds(milliseconds)
        val width = calculateBubbleWidth(seconds, parentWidth)
        val params = layout_audio_play.layoutParams
        params.width = width
        layout_audio_play.layoutParams = params

    }

    /**
     * 设置播放状态
     */
    private fun setStatue(status: Int) {
        mStatus = status
        when (status) {
            Status.STOP -> {
                stop()
                LogUtils.d(TAG, "setStatue: STOP")
            }
            Status.LOADING -> {
                // LOADING only puts the animated background in place; play() starts it once the
                // manager reports ready.
                initPlayAnim()
                LogUtils.d(TAG, "setStatue: LOADING")

            }
            Status.PLAYING -> {
                play()
                LogUtils.d(TAG, "setStatue: PLAYING")
            }
        }
    }

    /**
     * 播放或停止
     */
    private fun startPlay() {
        val manager = AudioPlayManager.getInstance()
        // If this URL is already playing, the click stops it and reports the last sampled play
        // time. Otherwise it prepares this URL and waits for onReadyToPlay.
        if (manager.isStarted(mUrl)) {
            manager.stop(true)
            mStatusListener?.onStop(mPlayTimeInMs)
        } else {
            manager.prepare(mUrl, this)
            setStatue(Status.LOADING)
            mStatusListener?.onStart()
        }
    }

    /**
     * 暂停
     */
    private fun stop() {
        // The cast fails on a non-animated background, so the icon is reset only while an
        // animation drawable is in place.
        val animDrawable = iv_audio_play.background as? AnimationDrawable
        if (animDrawable != null) {
            animDrawable.stop()
            endPlayAnim()
        }
        updateTime(mRecordMedia?.duration ?: 0)
    }

    /**
     * 设置录音/音频附件对应的 view 数据
     * @param attributes RecordAttributes
     * @return true 更新成功
     */
    fun bindAudioData(attributes: RecordAttributes?): Boolean {
        attributes ?: return false
        return bindAudioData(attributes.audioMedia)
    }

    fun bindAudioData(recordMedia: RecordMedia?): Boolean {
        // Null media keeps the previous binding and returns false; the click handler is installed
        // only once a clip is bound.
        if (recordMedia != null) {
            this.mRecordMedia = recordMedia
            setAudioBubbleWidth(recordMedia.duration)
            updateTime(recordMedia.duration)
            setOnClickListener(this)
            mUrl = recordMedia.url
            return true
        }
        return false
    }
}
