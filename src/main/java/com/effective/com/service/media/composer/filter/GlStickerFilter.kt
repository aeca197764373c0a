package com.effective.com.service.media.composer.filter

import android.graphics.Canvas
import com.effective.com.service.media.composer.Mp4Composer.Companion.LINE_SPEED
import com.effective.com.service.media.composer.bean.VideoStickerItem

/**
 * Draws the stickers active at a time onto a frame: pictures with their matrix, then the text
 * lines rolling up at LINE_SPEED px per second from three quarters of the frame height.
 */
class GlStickerFilter {

    private val stickers = ArrayList<VideoStickerItem>()

    fun addSticker(item: VideoStickerItem) {
        stickers.add(item)
    }

    fun draw(canvas: Canvas, timeMs: Long) {
        val scroll = timeMs * LINE_SPEED / 1000f
        val baseY = canvas.height * 3 / 4f
        stickers.forEach {
            val matrix = it.matrix
            if (matrix != null) {
                if (timeMs >= it.startTimeMs && timeMs < it.endTimeMs) canvas.drawBitmap(it.bitmap, matrix, null)
            } else if (timeMs in it.startTimeMs..it.endTimeMs) {
                val y = baseY + it.top - scroll
                if (y > -it.bitmap.height && y < canvas.height) canvas.drawBitmap(it.bitmap, 0f, y, null)
            }
        }
    }

    fun release() {
        stickers.forEach { it.bitmap.recycle() }
        stickers.clear()
    }
}
