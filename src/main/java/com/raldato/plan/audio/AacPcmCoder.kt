/*
 * Runs a MediaCodec encode loop on the calling thread. Each pass feeds at most one chunk of the
 * PCM file into a free input buffer, then drains at most one output buffer. Each encoded frame
 * gets a seven-byte ADTS header and is written to the AAC file. Input ends with an empty
 * end-of-stream buffer, and the loop stops once that flag comes back on an output buffer. The
 * finally block closes both streams and stops and releases the codec, also when encoding throws.
 */
package com.raldato.plan.audio

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * Encodes the recorder's raw PCM (44100 Hz, mono, 16 bit) into an AAC-LC file with ADTS headers.
 */
object AacPcmCoder {

    private const val SAMPLE_RATE = AudioRecordConfig.AUDIO_SAMPLE_RATE_IN_HZ
    private const val BIT_RATE = 64000
    /**
     * Both dequeue calls wait up to 10 ms. A timeout returns a negative index, and the loop simply
     * goes round again.
     */
    private const val TIMEOUT_US = 10_000L

    @Throws(IOException::class)
    fun encodePcmToAac(pcm: File, aac: File) {
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE)
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024)
        val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        codec.start()
        val info = MediaCodec.BufferInfo()
        val input = FileInputStream(pcm)
        val output = FileOutputStream(aac)
        try {
            val chunk = ByteArray(4096)
            var readTotal = 0L
            var inputDone = false
            var outputDone = false
            while (!outputDone) {
                if (!inputDone) {
                    val inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                    if (inIndex >= 0) {
                        val buffer = codec.getInputBuffer(inIndex)!!
                        buffer.clear()
                        // The read is capped by the input buffer's free space, so the put below
                        // cannot overflow it. A read of -1 at end of file takes the end-of-stream
                        // branch.
                        val read = input.read(chunk, 0, minOf(chunk.size, buffer.remaining()))
                        // Presentation time comes from the bytes read so far, at two bytes per
                        // mono 16-bit sample. At 44100 Hz, 88200 bytes give 1,000,000 µs.
                        val timeUs = readTotal * 1_000_000L / (SAMPLE_RATE * 2)
                        if (read <= 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            buffer.put(chunk, 0, read)
                            codec.queueInputBuffer(inIndex, 0, read, timeUs, 0)
                            readTotal += read
                        }
                    }
                }
                val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                if (outIndex >= 0) {
                    // Codec-config output is not written, because each ADTS header already carries
                    // the profile, the rate index and the channel count.
                    if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0) {
                        val buffer = codec.getOutputBuffer(outIndex)!!
                        buffer.position(info.offset)
                        buffer.limit(info.offset + info.size)
                        // The packet holds the header plus the payload, and the frame length
                        // written into the header covers both.
                        val packet = ByteArray(info.size + 7)
                        addAdtsHeader(packet, packet.size)
                        buffer.get(packet, 7, info.size)
                        output.write(packet)
                    }
                    // The buffer is released whether or not it was written, so the codec can reuse
                    // it.
                    codec.releaseOutputBuffer(outIndex, false)
                    outputDone = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                }
            }
        } finally {
            input.close()
            output.close()
            codec.stop()
            codec.release()
        }
    }

    /** ADTS header for AAC-LC, 44.1 kHz (frequency index 4), one channel. */
    private fun addAdtsHeader(packet: ByteArray, length: Int) {
        val profile = 2
        val freqIndex = 4
        val channels = 1
        packet[0] = 0xFF.toByte()
        packet[1] = 0xF9.toByte()
        // (2 − 1) shl 6 = 64 plus 4 shl 2 = 16 gives 80; channels shr 2 is 0 for mono.
        packet[2] = (((profile - 1) shl 6) + (freqIndex shl 2) + (channels shr 2)).toByte()
        // The 13-bit frame length is spread over bytes 3 to 5. For length 378, byte 3 gets 64 + 0,
        // byte 4 gets 47 and byte 5 gets 64 + 0x1F = 95.
        packet[3] = (((channels and 3) shl 6) + (length shr 11)).toByte()
        packet[4] = ((length and 0x7FF) shr 3).toByte()
        packet[5] = (((length and 7) shl 5) + 0x1F).toByte()
        packet[6] = 0xFC.toByte()
    }
}
