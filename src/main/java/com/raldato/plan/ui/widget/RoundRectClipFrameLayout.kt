/*
 * Clips child drawing to a rounded rectangle that fills the view, using the radius given at
 * construction; each draw rebuilds the clip path from the current size.
 */
package com.raldato.plan.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.widget.FrameLayout

/**
 * FrameLayout 圆角裁剪包装器，用纯 Canvas.clipPath 裁剪子视图为圆角矩形。
 */
internal class RoundRectClipFrameLayout(
    context: Context,
    private val radius: Float
) : FrameLayout(context) {

    private val path = Path()
    private val rect = RectF()

    override fun dispatchDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // With no size or a non-positive radius, children draw unclipped, since there is no usable
        // round rect to clip to.
        if (w <= 0 || h <= 0 || radius <= 0) {
            super.dispatchDraw(canvas)
            return
        }
        // The path is reused between draws, so it is reset first; otherwise each frame's rectangle
        // would pile onto the last.
        path.reset()
        rect.set(0f, 0f, w, h)
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        // Saving and restoring around the clip keeps it from affecting anything the canvas draws
        // after the children.
        val save = canvas.save()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }
}
