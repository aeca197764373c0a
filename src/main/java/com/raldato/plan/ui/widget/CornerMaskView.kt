package com.raldato.plan.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View

/**
 * Paints the four corners outside a rounded rect in [color], so content below (a video that can't be
 * clipped) looks rounded.
 */
@SuppressLint("ViewConstructor")
class CornerMaskView(context: Context, private val radius: Float, color: Int) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    private val path = Path()
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        if (w <= 0 || h <= 0 || radius <= 0) return
        path.reset()
        path.fillType = Path.FillType.EVEN_ODD
        rect.set(0f, 0f, w, h)
        path.addRect(rect, Path.Direction.CW)
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        canvas.drawPath(path, paint)
    }
}
