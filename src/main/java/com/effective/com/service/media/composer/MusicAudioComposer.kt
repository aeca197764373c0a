/*
 * Encodes raw audio bytes read from a stream into AAC and passes the encoded samples to muxRender
 * as the audio track. setUp must run first, because it stores the duration in milliseconds and
 * starts the encoder that drainEncoder and stepPipeline use without null checks. Each drainEncoder
 * call fills at most one input buffer and takes at most one output buffer. Once an encoded sample
 * reaches the duration, the next input buffer carries only the end-of-stream flag, and the
 * encoder's own end-of-stream output makes isFinished true. release stops and frees the encoder.
 */
package com.effective.com.service.media.composer

import android.media.MediaCodec
import android.media.MediaFormat
import com.effective.android.base.util.LogUtils
import java.io.FileInputStream
import java.io.IOException

class MusicAudioComposer(
    val outputFormat: MediaFormat,
    val musicAudioStream: FileInputStream,
    val muxRender: MuxRender
) {
    companion object {
        val TAG = "MusicAudioComposer"
        /**
         * Equals 88200; drainEncoder divides the per-channel byte count by it to turn queued bytes
         * into seconds of audio.
         */
        val audioBytesPerSample = 44100L * 2 * 1
        val SAMPLE_TYPE = MuxRender.SampleType.AUDIO
    }

    /**
     * The floor of 1 keeps the timestamp division in drainEncoder from dividing by zero when the
     * format reports no channels.
     */
    private val channelCount =
        outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT).coerceAtLeast(1)
    /**
     * drainEncoder replaces this with an array sized to the codec's input buffer, so one read
     * never takes more than one input buffer can hold.
     */
    private var musicAudioBuffer = ByteArray(4096)
    private var audioEncoder: MediaCodec? = null
    private var encoderStarted = false

    private var startTimeMs: Long = 0
    private var endTimeMs: Long = 0
    private var musicAudioReadCount = 0
    private var rawAudioSize: Long = 0
    /**
     * Holds the last nonzero presentation time handed to muxRender; a sample at time 0 leaves it
     * unchanged.
     */
    private var writtenPresentationTimeUs: Long = 0
    /**
     * Set either when the stream returns -1 or when an encoded sample reaches the duration; after
     * that, the next free input buffer carries only the end-of-stream flag.
     */
    private var readMusicAudioEOS = false
    /**
     * Time stamped on the next queued input buffer; it starts at 0 and is recomputed from
     * rawAudioSize after each queue.
     */
    private var audioTimeUs: Long = 0

    private var sawInputEOS = false
    private var sawOutputEOS = false

    /**
     * Runs one round of the encode loop: waits up to 10 ms for an input buffer and fills it, then
     * waits up to 10 ms for one output buffer. A timed-out wait skips that half for this round.
     */
    fun drainEncoder() {
        val encoderInputBuffers = audioEncoder!!.inputBuffers
        val encoderOutputBuffers = audioEncoder!!.outputBuffers
        val info = MediaCodec.BufferInfo()
        if (!sawInputEOS) {
            val inputBufIndex = audioEncoder!!.dequeueInputBuffer(10000L)

            if (inputBufIndex >= 0) {
                val inputBuf = encoderInputBuffers[inputBufIndex]
                inputBuf.clear()
                val byteBufferSize = inputBuf.remaining()
                // Just to make sure that we have the same size
                if (byteBufferSize != musicAudioBuffer.size) {
                    musicAudioBuffer = ByteArray(byteBufferSize)
                }
                if (!readMusicAudioEOS) {
                    try {
                        musicAudioReadCount = musicAudioStream.read(musicAudioBuffer)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    if (musicAudioReadCount == -1) {
                        readMusicAudioEOS = true
                    }
                }
                if (readMusicAudioEOS) {
                    audioEncoder!!.queueInputBuffer(
                        inputBufIndex, 0, 0, 0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM
                    )
                    // Input stops here, but output is still drained until the encoder returns its
                    // own end-of-stream buffer.
                    sawInputEOS = true

                } else {
                    inputBuf.put(musicAudioBuffer, 0, musicAudioReadCount)
                    rawAudioSize += musicAudioReadCount.toLong()
                    audioEncoder!!.queueInputBuffer(
                        inputBufIndex,
                        0,
                        musicAudioReadCount,
                        audioTimeUs, 0
                    )
                    // This is the start time of the next buffer, taken from the bytes queued so
                    // far per channel. For example, after 176400 stereo bytes it is
                    // 1000000 * 88200 / 88200 = 1,000,000 µs.
                    audioTimeUs =
                        (1000000 * (rawAudioSize.toDouble() / channelCount) / audioBytesPerSample)
                            .toLong()
                }
            }
        }

        val outputBufIndex = audioEncoder!!.dequeueOutputBuffer(info, 10000L)

        if (outputBufIndex >= 0) {
            // Codec config data is not written as a sample, and returning here also skips the
            // end-of-stream check for this buffer.
            if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                audioEncoder!!.releaseOutputBuffer(outputBufIndex, false)
                return
            }

            if (info.size != 0) {
                val outBuf = encoderOutputBuffers[outputBufIndex]

                outBuf.position(info.offset)
                outBuf.limit(info.offset + info.size)

                // endTimeMs is in milliseconds, so for a 5000 ms duration any sample at or after
                // 5,000,000 µs ends input on the next round; the sample itself is still written.
                if (info.presentationTimeUs >= endTimeMs * 1000) {
                    readMusicAudioEOS = true
                }
                muxRender.writeSampleData(SAMPLE_TYPE, outBuf, info)
                if (info.presentationTimeUs > 0) {
                    writtenPresentationTimeUs = info.presentationTimeUs
                }
                LogUtils.d(TAG, "stepPipeline: writeSampleData time:${info.presentationTimeUs}")
            }

            audioEncoder!!.releaseOutputBuffer(outputBufIndex, false)
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                sawOutputEOS = true
            }

        } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            audioEncoder!!.outputBuffers
        } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            val newFormat: MediaFormat = audioEncoder!!.outputFormat
            LogUtils.e(TAG, "MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:$newFormat")
            // The new format goes to muxRender.setOutputFormat before muxRender.startIfReady is called.
            muxRender.setOutputFormat(SAMPLE_TYPE, newFormat)
            muxRender.startIfReady()
        }

    }


    fun getWrittenPresentationTimeUs() = writtenPresentationTimeUs

    fun isFinished() = sawOutputEOS


    /**
     * Must run before any drainEncoder or stepPipeline call. duration is in milliseconds, the unit
     * drainEncoder multiplies by 1000 to compare with microsecond presentation times.
     */
    @Throws(IOException::class)
    fun setUp(duration: Long) {
        endTimeMs = duration

        audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        audioEncoder?.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        audioEncoder?.start()
        encoderStarted = true
    }

    /**
     * The encoder is stopped only if setUp got as far as starting it, and the field is cleared so
     * a second release does nothing.
     */
    fun release() {
        audioEncoder?.let {
            if (encoderStarted)
                it.stop()
            it.release()
            audioEncoder = null
        }
    }

    /**
     * Returns false once the encoder has emitted end of stream. Otherwise it runs drainEncoder
     * five times and reports work even if every wait timed out.
     */
    fun stepPipeline(): Boolean {
        if (isFinished()) {
            return false
        }
        var work = false
        for (i in 0..4) {
            drainEncoder()
            work = true
        }
        LogUtils.i(TAG, "stepPipeline$work")
        return work
    }

}
