/*
 * Produces new bitmaps from a source: a centred square crop, a scaled copy, and copies masked to
 * rounded corners or a circle. Both masks go through clip, which paints the source through a
 * BitmapShader, so only the shape drawn on a transparent ARGB_8888 canvas keeps its pixels.
 */
package com.raldato.plan.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import kotlin.math.min

/**
 * Bitmap helpers of the home-screen widgets (record image and avatar).
 */
object BitmapUtil {

    /**
     * The centred square of the bitmap.
     */
    fun cropBitmap(bitmap: Bitmap): Bitmap {
        val size = min(bitmap.width, bitmap.height)
        // Example: a 300×200 bitmap gives size 200 and an offset of (50, 0), so 50 columns are
        // dropped on each side.
        return Bitmap.createBitmap(bitmap, (bitmap.width - size) / 2, (bitmap.height - size) / 2, size, size)
    }

    fun resizeBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap =
        Bitmap.createScaledBitmap(bitmap, width, height, true)

    fun createRoundCornerImage(bitmap: Bitmap, radius: Int): Bitmap =
        clip(bitmap) { canvas, paint, rect -> canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint) }

    fun createCircleBitmap(bitmap: Bitmap): Bitmap =
        clip(cropBitmap(bitmap)) { canvas, paint, rect -> canvas.drawOval(rect, paint) }

    private fun clip(bitmap: Bitmap, draw: (Canvas, Paint, RectF) -> Unit): Bitmap {
        val out = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        draw(Canvas(out), paint, RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()))
        return out
    }
}
