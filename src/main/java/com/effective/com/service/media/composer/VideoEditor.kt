/*
 * Keeps a process-wide list of sticker items and records how large a frame the device's first
 * H.264 ("video/avc") encoder accepts. The two addStickerFilter overloads build an item, append it
 * to stickerItemList and return it, and clear empties the list. findMediaCodecInfo can lower
 * codecSupportedMaxSizeBig and codecSupportedMaxSizeSmall toward the encoder's limits but never
 * raises them.
 */
package com.effective.com.service.media.composer

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaCodecInfo
import android.media.MediaCodecList

import com.effective.com.service.media.composer.bean.VideoStickerItem

import kotlin.math.min

object VideoEditor {

    /**
     * Shared by every caller of the object; items stay in it until clear is called.
     */
    val stickerItemList = ArrayList<VideoStickerItem>()


    fun addStickerFilter(bitmap: Bitmap, text: String, top: Float, duration: Long): VideoStickerItem {
        // The start time is fixed at 0L, so this item spans from the beginning up to duration.
        val item = VideoStickerItem(bitmap, text, 0L, duration, top)
        stickerItemList.add(item)
        return item
    }

    fun addStickerFilter(bitmap: Bitmap, matrix: Matrix, startTimeMs: Long, endTimeMs: Long): VideoStickerItem {
        val item = VideoStickerItem(bitmap, matrix, startTimeMs, endTimeMs)
        stickerItemList.add(item)
        return item
    }

    fun clear() {
        stickerItemList.clear()
    }


    //根据编码器支持的宽高上限调整，取与默认值相比的较小值
    var codecSupportedMaxSizeBig = 1920f
    var codecSupportedMaxSizeSmall = 1080f
    var codecInfo: MediaCodecInfo? = null
    /**
     * Once a match is found, codecInfo stays set, so a later call skips the scan and only
     * re-applies the size limits.
     */
    fun findMediaCodecInfo() {
        val numCodecs = MediaCodecList.getCodecCount()
        var i = 0
        while (i < numCodecs && codecInfo == null) {
            val info = MediaCodecList.getCodecInfoAt(i)
            if (!info.isEncoder) {
                ++i
                continue
            }

            val types = info.supportedTypes
            var found = false

            for (j in types.indices) {
                if (found) {
                    break;
                }
                if (types[j] == "video/avc") {
                    println("found")
                    found = true
                }
            }

            // A decoder or an encoder without video/avc leaves codecInfo null, which keeps the
            // loop going; the first match ends it.
            codecInfo = if (found) {
                info
            } else {
                null
            }
            ++i
        }
        codecInfo?.let {
            val vc = it.getCapabilitiesForType("video/avc");
            // The width and height upper bounds are read separately, so the pair need not be one
            // size the encoder supports.
            val w = vc.videoCapabilities.supportedWidths.upper;
            val h = vc.videoCapabilities.supportedHeights.upper;
            // Example: bounds of 1280 and 720 give 1280 and 720, while bounds of 4096 and 2176
            // leave the defaults 1920 and 1080.
            if (Math.max(w, h) < codecSupportedMaxSizeBig) {
                codecSupportedMaxSizeBig = Math.max(w, h).toFloat()
            }
            if (min(w, h) < codecSupportedMaxSizeSmall) {
                codecSupportedMaxSizeSmall = min(w, h).toFloat()
            }
        }
    }


}
