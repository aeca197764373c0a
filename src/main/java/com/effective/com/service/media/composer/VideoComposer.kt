/*
 * Renders video frames through OpenGL into an encoder's input surface and passes the encoded
 * frames to muxRender as the video track. setUp configures the encoder from outputFormat, makes
 * its input surface the current drawing target, and builds the decoder output surface with the
 * filter and resolution. Each stepPipeline call first drains every ready encoder output, then
 * draws one frame stamped at elapsedTime, then advances that clock by 33 ms. When the clock passes
 * the duration, end of input is signaled, and the encoder's end-of-stream output makes isFinished
 * true. release frees both surfaces and the encoder.
 */
package com.effective.com.service.media.composer

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Build
import com.effective.android.base.util.LogUtils
import com.effective.com.service.media.composer.bean.Resolution
import com.effective.com.service.media.composer.filter.GlStickerFilter
import java.io.IOException
import java.nio.ByteBuffer

class VideoComposer(
    val outputFormat: MediaFormat,
    val muxRender: MuxRender
) {
    companion object {
        val TAG = "VideoComposer"
        /**
         * These are the results of drainEncoder and advanceFrameClock. NONE means nothing more to
         * do right now, SHOULD_RETRY_IMMEDIATELY means call again at once, and CONSUMED means one
         * buffer or clock step was handled. stepPipeline keeps draining while the result is
         * anything but NONE.
         */
        val DRAIN_STATE_NONE = 0
        val DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1
        val DRAIN_STATE_CONSUMED = 2
    }

    private val bufferInfo: MediaCodec.BufferInfo = MediaCodec.BufferInfo()
    private var actualOutputFormat: MediaFormat? = null
    private var decoderSurface: DecoderOutputSurface? = null
    private var encoder: MediaCodec? = null
    private var encoderSurface: EncoderSurface? = null

    /**
     * Indexed by the output index from dequeueOutputBuffer; it is refreshed when the encoder
     * reports that its buffers changed.
     */
    private var encoderOutputBuffers: Array<ByteBuffer>? = null

    private var startTimeMs: Long = 0
    private var endTimeMs: Long = 0

    private var writtenPresentationTimeUs: Long = 0
    /**
     * Starts at -1 so that a first frame at time 0 still passes the strictly-increasing check in
     * drainEncoder.
     */
    private var lastPresentationTimeUs: Long = -1

    private var isExtractorEOS = false
    private var isEncoderEOS = false
    private var encoderStarted = false
    /**
     * Frame clock in milliseconds. advanceFrameClock compares it with the duration, and
     * stepPipeline multiplies it by 1,000,000 for the draw and presentation times.
     */
    var elapsedTime: Long = 0


    /**
     * Takes at most one output buffer without waiting. A format change hands the encoder's actual
     * format to muxRender and calls startIfReady, which must happen before any sample arrives; a
     * sample seen before that throws.
     */
    private fun drainEncoder(): Int {
        if (isEncoderEOS) return DRAIN_STATE_NONE

        val result = encoder!!.dequeueOutputBuffer(bufferInfo, 0)

        when (result) {
            MediaCodec.INFO_TRY_AGAIN_LATER -> return DRAIN_STATE_NONE
            MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                actualOutputFormat = encoder!!.outputFormat
                muxRender.setOutputFormat(MuxRender.SampleType.VIDEO, actualOutputFormat!!)
                muxRender.startIfReady()
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY
            }
            MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                encoderOutputBuffers = encoder!!.outputBuffers
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY
            }
        }
        if (actualOutputFormat == null) {
            throw RuntimeException("Could not determine actual output format.")
        }
        // End of stream: mark the encoder finished and write an empty sample
        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
            isEncoderEOS = true
            LogUtils.d(TAG, "drainEncoder: reach the end@!")
            // The zeroed end-of-stream buffer has time 0, so the check below writes it only if no
            // earlier frame was written.
            bufferInfo.set(0, 0, 0, bufferInfo.flags)
        }

        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
            // SPS or PPS, which should be passed by MediaFormat.
            encoder!!.releaseOutputBuffer(result, false)
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY
        }
        //时间戳发生错乱
        if (bufferInfo.presentationTimeUs > lastPresentationTimeUs) {
            // Frames whose time is not greater than the last written one are dropped but still
            // released, so muxRender receives only strictly increasing video times.
            lastPresentationTimeUs = bufferInfo.presentationTimeUs
            muxRender.writeSampleData(MuxRender.SampleType.VIDEO, encoderOutputBuffers?.get(result), bufferInfo)
            LogUtils.d(TAG, "drainEncoder: writeSampleData time:${bufferInfo.presentationTimeUs}")
            if (bufferInfo.presentationTimeUs > 0) {
                writtenPresentationTimeUs = bufferInfo.presentationTimeUs
            }
        }

        encoder!!.releaseOutputBuffer(result, false)
        return DRAIN_STATE_CONSUMED
    }

    /**
     * Advances the clock by 33 ms while it is below the duration, and startTimeMs stays 0. For a
     * 1000 ms duration the clock goes 0, 33, ..., 990, 1023. The call that finds 1023 sets
     * isExtractorEOS and signals end of input, and every later call returns NONE.
     */
    private fun advanceFrameClock(): Int {
        if (isExtractorEOS) return DRAIN_STATE_NONE
        if (elapsedTime < endTimeMs - startTimeMs) {
            elapsedTime += 33
            return DRAIN_STATE_CONSUMED
        }
        isExtractorEOS = true
        encoder!!.signalEndOfInputStream()
        return DRAIN_STATE_NONE
    }


    fun getWrittenPresentationTimeUs() = writtenPresentationTimeUs

    fun isFinished() = isEncoderEOS

    /**
     * Surfaces are released before the encoder. The encoder is stopped only if setUp started it,
     * and fields are cleared so that a repeated release does nothing.
     */
    fun release() {
        decoderSurface?.release()
        decoderSurface = null
        encoderSurface?.release()
        encoderSurface = null
        encoder?.let {
            if (encoderStarted)
                it.stop()
            it.release()
            encoder = null
        }
    }

    /**
     * Must run before stepPipeline. Encoders other than the three named ones get constant-quality
     * bitrate mode. On Android 9 or later, when codec info is available from VideoEditor, they
     * also get the lowest quality value the AVC capabilities allow.
     */
    @Throws(IOException::class)
    fun setUp(
        filterList: GlStickerFilter,
        outputResolution: Resolution,
        duration: Long
    ) {
        endTimeMs = duration
        encoder = outputFormat.getString(MediaFormat.KEY_MIME)?.let { MediaCodec.createEncoderByType(it) }
        val sdk = Build.VERSION.SDK_INT
        if (encoder?.name != "OMX.qcom.video.encoder.avc" && encoder?.name != "OMX.hisi.video.encoder.avc" && encoder?.name != "OMX.MTK.VIDEO.ENCODER.AVC") {
            outputFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ)
            if (VideoEditor.codecInfo == null)
                VideoEditor.findMediaCodecInfo()
            if (VideoEditor.codecInfo != null && sdk >= Build.VERSION_CODES.P) {
                val cap= VideoEditor.codecInfo!!.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC)
                outputFormat.setInteger(MediaFormat.KEY_QUALITY,cap.encoderCapabilities.qualityRange.lower)
            }

        }
        LogUtils.d(TAG, "encoder name:${encoder!!.name}" + "outputFormat:$outputFormat")
        encoder!!.configure(
            outputFormat, null, null,
            MediaCodec.CONFIGURE_FLAG_ENCODE
        )
        // The input surface is created after configure and before start, as MediaCodec requires.
        // Making it current sends the following GL drawing into the encoder.
        encoderSurface = EncoderSurface(encoder!!.createInputSurface())
        encoderSurface!!.makeCurrent()
        encoder!!.start()
        encoderStarted = true
        encoderOutputBuffers = encoder!!.outputBuffers
        decoderSurface = DecoderOutputSurface(filterList)
        decoderSurface!!.setOutputResolution(outputResolution)
        decoderSurface!!.setup()
    }

    fun stepPipeline(): Boolean {
        var work = false

        while (drainEncoder() != DRAIN_STATE_NONE) {
            work = true
        }

        // elapsedTime is in milliseconds, and multiplying by 1,000,000 gives nanoseconds, so a
        // clock of 33 stamps the frame at 33,000,000.
        decoderSurface!!.drawImage(elapsedTime * 1000 * 1000)
        encoderSurface!!.setPresentationTime(elapsedTime * 1000 * 1000)
        encoderSurface!!.swapBuffers()
        // The clock advances after the draw, so the first frame is drawn at time 0.
        advanceFrameClock()
        // work reflects only whether encoder output was drained in this call, not whether a frame
        // was drawn.
        return work
    }

}
