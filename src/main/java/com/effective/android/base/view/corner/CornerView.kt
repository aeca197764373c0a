/*
 * Draws its own background. init reads the radius (12 dp by default), the colour (opaque white by
 * default) and the direction from XML attributes. onDraw then fills a rounded-rect path over the
 * whole view, with one top corner's radii set to zero, before the children are drawn on top.
 */
package com.effective.android.base.view.corner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.effective.android.base.R

/**
 * A panel painted as a rounded rectangle (cornerViewColor, cornerViewRadius) whose top corner on
 * one side stays square, so the panel joins the tab above that side: DIRECTION_LEFT (3) or
 * DIRECTION_RIGHT (4); any other direction rounds all four corners.
 */
class CornerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val DIRECTION_LEFT = 3
        const val DIRECTION_RIGHT = 4
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val rect = RectF()
    private val radius: Float
    private var direction: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CornerView)
        radius = a.getDimension(R.styleable.CornerView_cornerViewRadius, 12 * resources.displayMetrics.density)
        paint.color = a.getColor(R.styleable.CornerView_cornerViewColor, 0xFFFFFFFF.toInt())
        direction = a.getInt(R.styleable.CornerView_cornerDirection, DIRECTION_LEFT)
        a.recycle()
        // A FrameLayout skips onDraw by default; without this call the panel would not be painted.
        setWillNotDraw(false)
    }

    fun setCornerDirection(direction: Int) {
        this.direction = direction
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val left = if (direction == DIRECTION_LEFT) 0f else radius
        val right = if (direction == DIRECTION_RIGHT) 0f else radius
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        // The array holds x and y radii for top-left, top-right, bottom-right and bottom-left in
        // that order, so DIRECTION_LEFT gives {0,0,r,r,r,r,r,r}: a square top-left corner and the
        // rest rounded.
        path.addRoundRect(rect, floatArrayOf(left, left, right, right, radius, radius, radius, radius), Path.Direction.CW)
        canvas.drawPath(path, paint)
        super.onDraw(canvas)
    }
}
