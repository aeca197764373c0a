/*
 * Renders a laid-out View into a new ARGB_8888 bitmap, either at the view's own pixel size or
 * multiplied by an integer scale. A view with zero width or height yields null.
 */
package com.effective.com.service.media.composer.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object TextRecorderUtils {

    /**
     * Build subtitles from view
     *
     **/
    fun buildContentBitmap(contentView: View): Bitmap? {
        val width = contentView.width
        val height = contentView.height
        if (width > 0 && height > 0) {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            contentView.draw(canvas)
            return bitmap
        }
        return null
    }

    /**
     * Build subtitles from view
     *
     **/
    fun buildContentBitmap(contentView: View, scale: Int): Bitmap? {
        val width = contentView.width
        val height = contentView.height
        if (width > 0 && height > 0) {
            // Example: a 300x100 view with scale 2 gives a 600x200 bitmap, and the scaled canvas
            // makes the view's drawing fill it.
            val bitmap = Bitmap.createBitmap(width * scale, height * scale, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.scale(scale.toFloat(), scale.toFloat())
            contentView.draw(canvas)
            return bitmap
        }
        return null
    }

}
