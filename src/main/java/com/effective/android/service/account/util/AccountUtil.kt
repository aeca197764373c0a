/*
 * Encodes a Bitmap as PNG bytes for byte-array parameters such as the share icons.
 */
package com.effective.android.service.account.util

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object AccountUtil {

    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray? {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        // Recycling comes after compress has written every byte; with needRecycle true, callers
        // must not use bmp again.
        if (needRecycle) {
            bmp.recycle()
        }

        val result: ByteArray = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
