/*
 * Clips its image to a rounded rectangle or oval and strokes an optional border on top. Each
 * property setter invalidates, so changes redraw, and onDraw rebuilds the clip path from the
 * current size on every frame.
 */
package com.effective.android.base.view.roundimage

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.effective.android.base.R

/**
 * An ImageView whose content is clipped to a rounded rectangle (riv_corner_radius) or an oval
 * (riv_oval), with an optional border (riv_border_width, riv_border_color).
 */
open class RoundedImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Changed through the setters, each property redraws at once; the init block goes through them
     * too.
     */
    var cornerRadius = 0f
        set(value) { field = value; invalidate() }
    var isOval = false
        set(value) { field = value; invalidate() }
    var borderWidth = 0f
        set(value) { field = value; invalidate() }
    var borderColor = 0
        set(value) { field = value; invalidate() }

    private val clipPath = Path()
    private val rect = RectF()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView)
        cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0f)
        isOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false)
        borderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0f)
        borderColor = a.getColor(R.styleable.RoundedImageView_riv_border_color, 0)
        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        // With no rounding and no border, it draws like a plain ImageView and skips the clip.
        if (!isOval && cornerRadius <= 0f && borderWidth <= 0f) {
            super.onDraw(canvas)
            return
        }
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        if (isOval) clipPath.addOval(rect, Path.Direction.CW) else clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        // save/restore limits the clip to the image, so the border is not clipped with it.
        canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restore()
        if (borderWidth > 0f) {
            val half = borderWidth / 2
            // The stroke is centred on its path; insetting by half keeps it inside the view, and
            // with radius 12 and border 4 the rect shrinks by 2 and the border radius becomes 10,
            // following the clipped curve.
            rect.inset(half, half)
            borderPaint.strokeWidth = borderWidth
            borderPaint.color = borderColor
            if (isOval) canvas.drawOval(rect, borderPaint)
            else canvas.drawRoundRect(rect, (cornerRadius - half).coerceAtLeast(0f), (cornerRadius - half).coerceAtLeast(0f), borderPaint)
        }
    }
}
