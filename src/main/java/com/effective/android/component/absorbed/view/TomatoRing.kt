/*
 * Draws a ring 18dp thick and, when the progress_activie attribute is true, a second arc from the
 * top that covers the current progress fraction. The active flag is read once from XML in
 * initView. updateProgress stores a value from 0 to 1 and invalidates the view, so onDraw repaints
 * both arcs with the one shared Paint.
 */
package com.effective.android.component.absorbed.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.effective.android.base.util.dp
import com.effective.android.base.util.LogUtils
import com.effective.android.component.absorbed.R

class TomatoRing : View {

    constructor(context: Context) : super(context) {
        initView(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        initView(attrs)
    }

    /**
     * The one-argument constructor passes null attrs, so mActive stays false there; recycle
     * releases the TypedArray once the flag is read.
     */
    private fun initView(attrs: AttributeSet?) {
        val obtainStyledAttributes =
            getContext().obtainStyledAttributes(attrs, R.styleable.TomatoRing)

        mActive = obtainStyledAttributes.getBoolean(R.styleable.TomatoRing_progress_activie, false)

        obtainStyledAttributes.recycle()

        LogUtils.i(TAG, "initView")

    }

    private val mPaint: Paint by lazy {
        Paint()
    }

    private var mActive: Boolean = false

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The same value is the stroke width and the rect inset, so the stroke, centred on the
        // rect edge, stays inside the view bounds.
        val strokeRadius = 18f.dp().toFloat()
        val ringColor = if (mActive) Color.parseColor("#FFEDE9") else Color.parseColor("#FF6A50")
        mPaint.apply {
            color = ringColor
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = strokeRadius
            strokeCap = Paint.Cap.ROUND
        }
        val ringRect = RectF(strokeRadius, strokeRadius, width - strokeRadius, height - strokeRadius)
        // Starts at -90 degrees, the top of the ring, and sweeps the full circle as the
        // background.
        canvas.drawArc(ringRect, -90f, 360f, false, mPaint)

        if (mActive) {
            LogUtils.i(TAG, "onDraw:" + curProgress)
            val progressColor = Color.parseColor("#FF6A50")
            mPaint.apply {
                color = progressColor
            }
            // Reuses the rect and paint with only the colour changed; progress 0.25 sweeps 90
            // degrees clockwise from the top to the right side.
            canvas.drawArc(ringRect, -90f, curProgress * 360, false, mPaint)
        }
    }

    private var curProgress = 0f
    fun updateProgress(progress: Float) {
        // Values outside 0..1 are ignored, so the previous progress stays and no redraw is
        // requested.
        if (progress < 0f || progress > 1f) return
        curProgress = progress
        invalidate()
    }

    companion object {
        const val TAG = "TomatoRing"
    }

}
