/*
 * Shows the same kind of voice-message bubble as RecordAudioView, but in a FrameLayout whose inner
 * layout and width adjustment come from XML attributes, and it keeps the screen on while a clip
 * plays. Binding media fills the label, URL and click handler, and sizes the bubble only when
 * adjustWidth is set. Clicks toggle playback through the shared AudioPlayManager with this view as
 * listener. Ready callbacks start the 100 ms-aligned countdown and the icon animation. Completion,
 * error and detach go through onStop, which ends the loop, clears the keep-screen-on flag and
 * restores the full duration.
 */
package com.raldato.plan.ui.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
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
class RecordAudioViewV2 : FrameLayout, AudioPlayManager.Listener, View.OnClickListener {

    private var layoutId: Int = R.layout.layout_record_audio
    private var adjustWidth: Boolean = true
    private var mEnablePlay = true
    private lateinit var layout_audio_play: LinearLayout
    private lateinit var iv_audio_play: ImageView
    private lateinit var tv_audio_play: TextView

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.RecordAudioView)
        // index 1: layout resource, index 0: whether to adjust the bubble width
        layoutId = typeArray.getResourceId(1, R.layout.layout_record_audio)
        adjustWidth = typeArray.getBoolean(0, true)
        // The typed array is recycled before inflating. Whatever layout is chosen must contain
        // views with the three ids looked up below.
        typeArray.recycle()
        LayoutInflater.from(context).inflate(layoutId, this)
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
     * Reads the manager's progress, shows remaining time and reschedules itself on the next 100 ms
     * boundary. For example, progress 2050 gives a 50 ms delay. A negative progress or missing
     * media stops the loop. It is lazy so one instance can be both posted and removed.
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

    /**
     * Arctan curve between the two edges: width = diff·(2/π)·atan(s/10) + min. At 30 s, atan(3) ≈
     * 1.249 and times 2/π gives about 0.80, so about 145 dp between 86 and 160 dp. Non-positive
     * seconds map to the minimum and values above maxSeconds map to the maximum.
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
            // The flag is added only when the context is an Activity itself, and on every click,
            // including one that stops playback. stop() clears it again.
            context.let { if (it is Activity) { it.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) } }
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

    override fun onReadyToPlay(url: String?) {
        // post runs the first progress tick on the next frame; PLAYING then starts the animation.
        post(mShowProgress)
        setStatue(Status.PLAYING)
    }

    override fun onStop(url: String?) {
        // Cancels the countdown first so no late tick replaces the duration that STOP writes back.
        removeCallbacks(mShowProgress)
        setStatue(Status.STOP)
        postInvalidate()
    }

    /**
     * 更新时间
     */
    fun updateTime(milliseconds: Long) {
        val seconds = DateUtils.getSecondsByMilliseconds(milliseconds)
        // Played time beyond the stored duration yields negative seconds, and the label is then
        // left empty.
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
        // This is the seconds cap for calculateBubbleWidth, not a pixel value.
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
                // Only installs the animated background; it starts running when PLAYING calls
                // play().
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
        // Stops if this URL is the one playing, passing the last sampled progress to the listener.
        // Otherwise it prepares the URL with this view as callback target and shows LOADING.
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
        // Every STOP, whether from a callback or a status change, releases keep-screen-on when the
        // context is an Activity.
        context.let { if (it is Activity) { it.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) } }
        val animDrawable = iv_audio_play.background as? AnimationDrawable
        if (animDrawable != null) {
            animDrawable.stop()
            endPlayAnim()
        }
        // Shows the full clip length again, or 0 when no media is bound.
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
        if (recordMedia != null) {
            this.mRecordMedia = recordMedia
            // With the width-adjust attribute set to false, the bubble keeps whatever width its
            // layout declares.
            if (adjustWidth) {
                setAudioBubbleWidth(recordMedia.duration)
            }
            updateTime(recordMedia.duration)
            setOnClickListener(this)
            mUrl = recordMedia.url
            return true
        }
        return false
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
}
