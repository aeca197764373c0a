/*
 * An ImageSpan that keeps its own reference to the drawable it is given and centres that image
 * vertically on the text line. getSize widens the line's font metrics around the image height and
 * returns the image's right bound as the span's advance. draw then shifts the canvas so that the
 * image's middle lines up with the middle of the ascent-to-descent range.
 */
package com.effective.android.base.view.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class GifImageSpan : ImageSpan {
    private var mDrawable: Drawable? = null

    constructor(d: Drawable) : super(d) {
        mDrawable = d
    }

    constructor(d: Drawable, verticalAlignment: Int) : super(d, verticalAlignment) {
        mDrawable = d
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val d: Drawable = drawable!!
        val fm = paint.fontMetricsInt
        // 计算图片应当居中显示的y值
        val transY = (y + fm.descent + (y + fm.ascent)) / 2 - d.bounds.bottom / 2
        // save and restore wrap the translate, so later spans on the same canvas are not shifted.
        canvas.save()
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }

    override fun getDrawable(): Drawable? {
        return mDrawable
    }

    override fun getSize(
        paint: Paint, text: CharSequence, start: Int, end: Int,
        fontMetricsInt: Paint.FontMetricsInt?
    ): Int {
        val d: Drawable = drawable!!
        val rect : Rect = d.bounds
        if (fontMetricsInt != null) {
            val fmPaint = paint.fontMetricsInt
            // 下面计算图片的显示
            val fontHeight = fmPaint.bottom - fmPaint.top
            val drHeight = rect.bottom - rect.top
            val centerY = drHeight / 2
            val halfFontHeight = fontHeight / 4
            val top = centerY + halfFontHeight
            val bottom = centerY - halfFontHeight
            // 使图片的中间位置和文字的中间位置在同一水平上
            fontMetricsInt.ascent = -top
            fontMetricsInt.top = -top
            fontMetricsInt.bottom = bottom
            fontMetricsInt.descent = bottom
        }
        return rect.right
    }
}
