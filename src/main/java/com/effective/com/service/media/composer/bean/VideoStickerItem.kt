package com.effective.com.service.media.composer.bean

import android.graphics.Bitmap
import android.graphics.Matrix

/**
 * A bitmap shown from startTimeMs to endTimeMs: a picture placed by matrix, or a text line whose
 * top is its offset in the scrolling text.
 */
class VideoStickerItem private constructor(
    val bitmap: Bitmap,
    val text: String?,
    val matrix: Matrix?,
    val startTimeMs: Long,
    val endTimeMs: Long,
    val top: Float
) {
    constructor(bitmap: Bitmap, text: String, startTimeMs: Long, endTimeMs: Long, top: Float) :
            this(bitmap, text, null, startTimeMs, endTimeMs, top)

    constructor(bitmap: Bitmap, matrix: Matrix, startTimeMs: Long, endTimeMs: Long) :
            this(bitmap, null, matrix, startTimeMs, endTimeMs, 0f)
}
