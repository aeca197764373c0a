package com.effective.android.base.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object ImageUtil {

    /**
     * Decodes encoded image bytes (png, jpeg...); null when empty or not an image.
     */
    @JvmStatic
    fun bytesToBitmap(bytes: ByteArray?): Bitmap? =
        if (bytes == null || bytes.isEmpty()) null else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
