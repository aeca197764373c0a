/*
 * Runs MediaExtractor and MediaCodec in one synchronous loop. The extractor feeds compressed
 * samples up to endUs, and the decoder's raw output is appended to a file. The file's byte count
 * then gives the real duration. Every failure is logged and turned into null, and codec and
 * extractor are released in every case.
 */
package com.effective.com.service.media.composer

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import com.effective.android.base.util.LogUtils
import java.io.FileOutputStream

/**
 * Decodes the first audio track of a file to raw 16-bit PCM.
 */
class AudioDecoder private constructor(private val path: String) {

    /**
     * channel and sampleRate describe the decoder's output, and size is the number of PCM bytes
     * written.
     */
    class RawAudioInfo(val channel: Int, val sampleRate: Long, val realDurationUs: Long, val size: Long)

    companion object {
        const val TAG = "AudioDecoder"

        fun createDefualtDecoder(path: String) = AudioDecoder(path)
    }

    /**
     * Writes the PCM of [startUs, endUs] to outPath; progress gets 0..1. Null when there is no
     * audio track or decoding fails.
     */
    fun cutAudioDecodeToFile(outPath: String, startUs: Long, endUs: Long, progress: (Float) -> Unit): RawAudioInfo? {
        // Created outside the try so the finally block can always release it.
        val extractor = MediaExtractor()
        var decoder: MediaCodec? = null
        try {
            extractor.setDataSource(path)
            // Picks the first track whose MIME type starts with "audio/". A file without one
            // returns null, after finally has run.
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return null
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            var channel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            var sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            // Decoding starts from the sync sample closest to startUs. Nothing before startUs is
            // dropped on output.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            decoder = codec
            codec.configure(format, null, null, 0)
            codec.start()
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            var outputDone = false
            var size = 0L
            FileOutputStream(outPath).use { out ->
                while (!outputDone) {
                    if (!inputDone) {
                        // Waits up to 10,000 µs (10 ms) for a free input buffer. On timeout the
                        // loop goes on and drains output instead.
                        val index = codec.dequeueInputBuffer(10000L)
                        if (index >= 0) {
                            val count = extractor.readSampleData(codec.getInputBuffer(index)!!, 0)
                            // At the end of the file, or once the next sample lies past endUs, an
                            // empty buffer flagged end-of-stream is queued. The decoder then
                            // flushes and marks its last output with the same flag.
                            if (count < 0 || extractor.sampleTime > endUs) {
                                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputDone = true
                            } else {
                                // The sample time is read before advance(), so each buffer carries
                                // its own timestamp.
                                codec.queueInputBuffer(index, 0, count, extractor.sampleTime, 0)
                                extractor.advance()
                            }
                        }
                    }
                    val index = codec.dequeueOutputBuffer(info, 10000L)
                    // The decoder's actual output layout replaces the track's values. The duration
                    // calculation below depends on them.
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        channel = codec.outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                        sampleRate = codec.outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    } else if (index >= 0) {
                        if (info.size > 0) {
                            val buffer = codec.getOutputBuffer(index)!!
                            // Only the bytes from offset to offset + size are valid, so the buffer
                            // is narrowed to them before copying.
                            buffer.limit(info.offset + info.size)
                            buffer.position(info.offset)
                            out.write(ByteArray(info.size).also { buffer.get(it) })
                            size += info.size
                            // Progress is the decoded time within the range, clamped to 0..1. For
                            // example, start 0, end 10,000,000 and pts 2,500,000 give 0.25. The
                            // guard avoids dividing by zero when the range is empty.
                            if (endUs > startUs) progress(((info.presentationTimeUs - startUs) * 1f / (endUs - startUs)).coerceIn(0f, 1f))
                        }
                        codec.releaseOutputBuffer(index, false)
                        // The loop ends only when output carries the end-of-stream flag, so all
                        // decoded data gets written.
                        outputDone = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                    }
                }
            }
            // Duration = bytes / (2 bytes per sample × channels × rate). For example, 176,400
            // bytes of stereo at 44,100 Hz gives 1,000,000 µs. A zero channel count or rate would
            // throw here and end in the catch, which returns null.
            return RawAudioInfo(channel, sampleRate.toLong(), size * 1_000_000L / (2L * channel * sampleRate), size)
        } catch (e: Exception) {
            LogUtils.e(TAG, "decode $path fail", e)
            return null
        } finally {
            try {
                // stop() throws on a codec that never started, so it is wrapped on its own to let
                // release() still run.
                decoder?.stop()
            } catch (e: Exception) {
            }
            decoder?.release()
            extractor.release()
        }
    }
}
