package com.effective.com.service.media.composer

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer

/**
 * Feeds encoded video (and audio when hasAudio) into the muxer. Samples written before every
 * track's format is known are kept and written once the muxer starts.
 */
class MuxRender(private val muxer: MediaMuxer) {

    enum class SampleType { VIDEO, AUDIO }

    var hasAudio = false
    private var videoFormat: MediaFormat? = null
    private var audioFormat: MediaFormat? = null
    private var videoTrack = -1
    private var audioTrack = -1
    private var started = false
    private val pending = ArrayList<Triple<SampleType, ByteArray, MediaCodec.BufferInfo>>()

    /**
     * Sets the output format of one track.
     */
    fun setOutputFormat(type: SampleType, format: MediaFormat) {
        if (type == SampleType.VIDEO) videoFormat = format else audioFormat = format
    }

    /**
     * Starts the muxer once all formats are set, then writes the kept samples.
     */
    fun startIfReady() {
        if (started || videoFormat == null || (hasAudio && audioFormat == null)) return
        videoTrack = muxer.addTrack(videoFormat!!)
        if (hasAudio) audioTrack = muxer.addTrack(audioFormat!!)
        muxer.start()
        started = true
        pending.forEach { (type, bytes, info) -> muxer.writeSampleData(track(type), ByteBuffer.wrap(bytes), info) }
        pending.clear()
    }

    /**
     * Writes one encoded sample.
     */
    fun writeSampleData(type: SampleType, buffer: ByteBuffer?, info: MediaCodec.BufferInfo) {
        if (buffer == null || info.size <= 0) return
        if (started) {
            muxer.writeSampleData(track(type), buffer, info)
            return
        }
        buffer.limit(info.offset + info.size)
        buffer.position(info.offset)
        val bytes = ByteArray(info.size).also { buffer.get(it) }
        pending.add(Triple(type, bytes, MediaCodec.BufferInfo().apply { set(0, info.size, info.presentationTimeUs, info.flags) }))
    }

    private fun track(type: SampleType) = if (type == SampleType.VIDEO) videoTrack else audioTrack
}
