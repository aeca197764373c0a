/*
 * Holds the capture parameters for one recording (sample rate, input and output channel masks, PCM
 * encoding, audio source) and builds the paths of a temporary PCM file and an AAC file under the
 * app's audio cache. DEFAULT packs the companion constants into one instance: 44100 Hz, mono,
 * 16-bit, from the microphone. Each path getter works it out on its first call from the Context
 * given then, and returns that cached string from then on.
 */
package com.raldato.plan.audio

import android.content.Context
import android.media.AudioFormat
import android.media.MediaRecorder
import com.effective.android.base.util.FileUtils

class AudioRecordConfig(
    val mAudioSimpleRateInHz: Int,
    val mAudioInChannel: Int,
    val mAudioOutChannel: Int,
    val mAudioFormat: Int,
    val mAudioSource: Int,
) {

    /**
     * The two file names are vars. A change to them only reaches instances whose path has not yet
     * been cached.
     */
    companion object {
        /**
         * 音频源：音频输入-麦克风
         */
        const val AUDIO_SOURCE = MediaRecorder.AudioSource.MIC

        /**
         * 采样率
         */
        const val AUDIO_SAMPLE_RATE_IN_HZ = 44100

        /**
         * 通道数-输入-单声道
         */
        const val AUDIO_IN_CHANNEL = AudioFormat.CHANNEL_IN_MONO

        /**
         * 通道数-输出
         */
        const val AUDIO_OUT_CHANNEL = AudioFormat.CHANNEL_OUT_MONO

        /**
         * 音频数据量化位数
         */
        const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT

        /**
         * 默认码率：单声道 16 位采样
         */
        const val DEFAULT_BIT_PER_SECOND = 16 * AUDIO_SAMPLE_RATE_IN_HZ

        /**
         * 临时文件名
         */
        var DEFAULT_TEMP_FILE_NAME = "temp_pcmfile.pcm"

        /**
         * AAC文件名
         */
        var DEFAULT_AAC_FILE_NAME = "aacfile.aac"

        val DEFAULT =
            AudioRecordConfig(
                AUDIO_SAMPLE_RATE_IN_HZ,
                AUDIO_IN_CHANNEL,
                AUDIO_OUT_CHANNEL,
                AUDIO_FORMAT,
                AUDIO_SOURCE
            )

        fun getTransformFilePath(context: Context, filename: String): String {
            // Only joins strings: cache path, then "/audio/", then the name. Nothing here creates
            // the audio subdirectory.
            return FileUtils.getAudioCachePath(context) + "/audio/" + filename
        }
    }


    private var mTempFilename: String? = null
    private var mAacFilename: String? = null

    /**
     * The first call fixes the path. Later calls ignore their context argument and any later
     * change to DEFAULT_AAC_FILE_NAME.
     */
    fun getAacFilename(context: Context): String {
        if (mAacFilename == null) {
            mAacFilename = getTransformFilePath(context, DEFAULT_AAC_FILE_NAME)
        }
        return mAacFilename!!
    }

    /**
     * Cached the same way as the AAC path, keyed on DEFAULT_TEMP_FILE_NAME as it stands at the
     * first call.
     */
    fun getTempFilename(context: Context): String {
        if (mTempFilename == null) {
            mTempFilename = getTransformFilePath(context, DEFAULT_TEMP_FILE_NAME)
        }
        return mTempFilename!!
    }

}
