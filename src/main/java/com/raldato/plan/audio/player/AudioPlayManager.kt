/*
 * Plays one audio URL at a time through a single shared MediaPlayer held by a lazily created,
 * process-wide instance. A caller passes a URL and a Listener to prepare. Preparation runs
 * asynchronously, and onPrepared reports that the track is ready, then requests music audio focus
 * and starts playback. Player callbacks go to whichever listener was attached last, tagged with
 * the current URL, and a new prepare first notifies the previous listener through
 * onDetachListener. Stop and completion give focus back, and release frees the player and clears
 * the instance so the next getInstance builds a fresh one.
 */
package com.raldato.plan.audio.player

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.text.TextUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.LogUtils

/**
 * 单例的音频播放器，同一时间只保留最后一次 prepare 的音频及其监听
 */
class AudioPlayManager private constructor() : MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnPreparedListener {
    /**
     * Reused across prepare calls through reset. Once released it cannot be used again, which is
     * why release also drops the singleton.
     */
    private val mediaPlayer = MediaPlayer()
    private var mUrl: String? = null
    private var mListener: Listener? = null
    /**
     * All three kinds of focus loss, including transient and duckable loss, stop playback and
     * rewind to the start instead of pausing or lowering the volume. Focus gains are ignored.
     */
    private val audioFocusChangeListener =
        AudioManager.OnAudioFocusChangeListener { i ->
            when(i){
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->{
                    stop(false)
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->{
                    stop(false)
                }
                AudioManager.AUDIOFOCUS_LOSS ->{
                    stop(false)
                }
            }
        }
    /**
     * Holds one of the Status constants. It is set after each operation even when the MediaPlayer
     * call threw, so it records the requested state.
     */
    private var mStatus = Status.RELEASED

    init {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.setOnBufferingUpdateListener(this)
        mediaPlayer.setOnErrorListener(this)
        mediaPlayer.setOnCompletionListener(this)
        mediaPlayer.setOnPreparedListener(this)
    }

    private fun detachListener() {
        mListener?.onDetachListener(mUrl)
        mListener = null
    }

    /**
     * Returns false instead of throwing when the player is in a state where isPlaying is not
     * allowed, such as after release.
     */
    private val isMediaPlayerPlaying: Boolean
        get() {
            var isPlaying = false
            try {
                isPlaying = mediaPlayer.isPlaying
            } catch (e: Exception) {
            }
            return isPlaying
        }

    private fun showErrorToast(status: Int) {
        ToastUtils.show(ContextProvider.globalContext,"unknown error")
    }

    private fun start() {
        try {
            val audioManager = ContextProvider.globalContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.requestAudioFocus(audioFocusChangeListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN)
            mediaPlayer.start()
        } catch (e: Exception) {
            showErrorToast(2)
        }
        mStatus = Status.STARTED
    }

    private fun stopInner(isFromUser: Boolean) {
        try {
            val audioManager = ContextProvider.globalContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.abandonAudioFocus(audioFocusChangeListener)
            // Focus has already been abandoned above, so stopping an idle player still gives up
            // focus. onStop fires only when something was actually playing.
            if (mediaPlayer == null || !isMediaPlayerPlaying || mStatus == Status.STOPPED) return
            mListener?.onStop(mUrl)
            mediaPlayer.pause()
            mediaPlayer.seekTo(0)
            mStatus = Status.STOPPED
        } catch (e: Exception) {
        }
    }

    /**
     * Position in milliseconds while playing, otherwise -1. For example, a paused track reports
     * -1, not the position where it paused.
     */
    val progress: Int
        get() {
            var pos = -1
            if (isMediaPlayerPlaying) {
                pos = mediaPlayer.currentPosition
            }
            return pos
        }

    /**
     * True for a null or empty url. Otherwise true only when the url is the current one and the
     * status is STARTED or READY_TO_PLAY, so a paused or completed track gives false.
     */
    fun isStarted(url: String?): Boolean {
        return if(TextUtils.isEmpty(url)){
            true
        } else (mStatus == Status.STARTED || mStatus == Status.READY_TO_PLAY) && url == mUrl
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        mListener?.onBufferingUpdate(mUrl, percent)
    }

    override fun onCompletion(mp: MediaPlayer) {
        val audioManager = ContextProvider.globalContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.abandonAudioFocus(audioFocusChangeListener)
        mStatus = Status.COMPLETED
        mListener?.onCompletion(mUrl)
    }

    /**
     * Returning false marks the error as unhandled, so MediaPlayer goes on to call onCompletion,
     * which leaves the status COMPLETED.
     */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        mStatus = Status.STOPPED
        mListener?.onError(mUrl, what, extra)
        return false
    }

    override fun onPrepared(mp: MediaPlayer) {
        mStatus = Status.READY_TO_PLAY
        mListener?.onReadyToPlay(mUrl)
        // READY_TO_PLAY lasts only while the listener runs, because start sets STARTED right
        // after.
        start()
    }

    fun pause() {
        if (mediaPlayer == null) return
        // The position is read before pausing and sought back to afterwards, so playback resumes
        // from the same spot.
        val currentPosition = mediaPlayer.currentPosition
        try {
            mediaPlayer.pause()
            mediaPlayer.seekTo(currentPosition)
        } catch (e: Exception) {
            LogUtils.e(TAG,"pause: ",e)
            showErrorToast(3)
        }
        mStatus = Status.PAUSED
    }

    /**
     * An empty url returns early and keeps the old source and listener. Because mUrl is set before
     * detachListener, the outgoing listener's onDetachListener receives the new url.
     */
    fun prepare(url: String?, listener: Listener?) {
        if (TextUtils.isEmpty(url)) return
        mUrl = url
        detachListener()
        mListener = listener
        try {
            mediaPlayer.reset()
            mediaPlayer.setDataSource(url)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            LogUtils.e(TAG,"prepare: ",e)
            showErrorToast(1)
        }
        // The status becomes PREPARED at once while preparation still runs in the background, and
        // onPrepared later moves it on.
        mStatus = Status.PREPARED
    }

    fun releaseIfAttached(listener: Listener) {
        // Identity check: only the listener attached by the latest prepare can release the player.
        if (listener === mListener) release()
    }

    /**
     * 什么时候使用：AudioPlay执行完毕（或已暂停），调用 release 执行清理工作
     */
    fun release(){
        // Works on the stored singleton rather than on this, so a call through an old reference
        // still releases the current instance.
        if (sInstance == null) return // 已经 release 不在重复执行
        synchronized(AudioPlayManager::class.java) {
            if(sInstance != null) {
                try {
                    sInstance!!.detachListener()
                    sInstance!!.mediaPlayer.release()
                }catch (e:Exception){
                    LogUtils.e(TAG,"release: ",e)
                    showErrorToast(Status.RELEASED)
                }
                sInstance = null
            }
        }
    }

    /**
     * 停止播放并回到开头，同时放弃音频焦点
     */
    fun stop(isFromUser: Boolean) {
        // Returns without creating an instance when none exists, so stop never builds a player
        // just to stop it.
        if (sInstance == null) return
        getInstance().stopInner(isFromUser)
    }

    interface Listener {
        fun onBufferingUpdate(url: String?, percent: Int) {}
        fun onReadyToPlay(url: String?) {}
        fun onError(url: String?, what: Int, extra: Int) {}
        fun onCompletion(url: String?) {}
        fun onDetachListener(url: String?) {}
        fun onStop(url: String?) {}
    }

    interface Status {
        companion object {
            const val PREPARED = 1
            const val STARTED = 2
            const val READY_TO_PLAY = 10
            const val PAUSED = 3
            const val STOPPED = 4
            const val COMPLETED = 5
            const val RELEASED = 0
        }
    }

    companion object {
        private const val TAG = "CommentAudioManager"

        @Volatile
        private var sInstance: AudioPlayManager? = null

        /**
         * Exposes getInstance as a property. The JvmName keeps its generated getter from clashing
         * with getInstance on the JVM.
         */
        @get:JvmName("instanceProp") val instance get() = getInstance()

        /**
         * Double-checked locking on the class object with the volatile field, so concurrent first
         * calls create only one instance.
         */
        fun getInstance(): AudioPlayManager {
            if (sInstance == null) {
                synchronized(AudioPlayManager::class.java) {
                    if (sInstance == null) {
                        sInstance = AudioPlayManager()
                    }
                }
            }
            return sInstance!!
        }
    }
}
