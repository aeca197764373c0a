/*
 * Draws an analog clock face as a fixed-size view. The dial bitmap fills the view, three rotated
 * rounded-rectangle hands show the current local time, and a center bitmap is drawn over the point
 * they turn around. Each onDraw reads the time afresh. When the pointer_activie attribute is true,
 * it schedules another redraw a second later, so the hands move; otherwise they stay at the time
 * of the last draw. The dial, the hands and the center cap all share one Paint, and each hand
 * overwrites its color and shader.
 */
package com.effective.android.component.absorbed.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.effective.android.base.util.dp
import com.effective.android.component.absorbed.R
import java.util.Calendar

class ClockDial : View {

    /**
     * Created on first use and reused by every draw call.
     */
    private val mPaint: Paint by lazy { Paint() }

    /**
     * Set once from the layout attribute. When true, onDraw keeps rescheduling itself every
     * second.
     */
    private var mActive = false

    /**
     * This size is what onMeasure always reports. It is also the rectangle the dial bitmap is
     * stretched into, and half of it gives the hands' pivot.
     */
    private var mWidth = dp(304f)
    private var mHeight = dp(300f)
    private var radius = dp(128f).toFloat()

    constructor(context: Context) : super(context) {
        initView(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr) {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        // With the one-argument constructor attrs is null, so every attribute takes its default
        // and mActive stays false.
        val array = context.obtainStyledAttributes(attrs, R.styleable.ClockDial)
        mActive = array.getBoolean(R.styleable.ClockDial_pointer_activie, false)
        array.recycle()
    }

    private fun drawCenter(canvas: Canvas, x: Float, y: Float) {
        // Decoded on each draw, and nothing is drawn if decoding yields null. The bitmap is scaled
        // into a 56dp square centered on (x, y), so it covers the inner ends of the hands.
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_clock_center)
        bitmap?.let {
            canvas.drawBitmap(it, null, RectF(
                (x - (dp(28f))),
                (y - (dp(28f))),
                (x + dp(28f)),
                (y + dp(28f))
            ), mPaint)
        }
    }

    private fun drawClock(canvas: Canvas) {
        var bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_clock_dial)
        bitmap?.let {
            canvas.drawBitmap(it, null, RectF(0f, 0f, mWidth.toFloat(), mHeight.toFloat()), mPaint)
        }
    }

    private fun drawPointer(canvas: Canvas, x: Float, y: Float) {
        val calendar = Calendar.getInstance()
        val h = calendar.get(Calendar.HOUR)
        val m = calendar.get(Calendar.MINUTE)
        val s = calendar.get(Calendar.SECOND)

        // Angles are in degrees clockwise from 12 o'clock, and Calendar.HOUR runs 0 to 11. At
        // 3:30:15 the hour hand gets (3 + 30/60) * 30 = 105 and the minute hand (30 + 15/60) * 6 =
        // 181.5. The second hand gets 15 * 6 = 90, always in whole 6-degree steps because it uses
        // Int arithmetic.
        var hransform = (h + m / 60f) * 360 / 12
        var mtransform = (m + s / 60f) * 360 / 60
        var stransform = s * 360 / 60

        // For each hand, pointerHeight is its width, bottomHeight its total length, and
        // vertexHeight how far it reaches past the pivot on the opposite side.
        var hpointerHeight = dp(14f).toFloat()
        var hbottomHeight = dp(62).toFloat()
        var hvertexHeight = dp(7f).toFloat()

        var mpointerHeight = dp(14f).toFloat()
        var mbottomHeight = dp(94).toFloat()
        var mvertexHeight = dp(7f).toFloat()

        var spointerHeight = dp(6f).toFloat()
        var sbottomHeight = dp(116).toFloat()
        var svertexHeight = dp(20f).toFloat()

        var mRoundRectRadius = dp(7f).toFloat()

        mPaint.isAntiAlias = true

        //时针
        canvas.save()
        // The rotation is about the pivot and is undone by the restore below, so each hand starts
        // from an unrotated canvas.
        canvas.rotate(hransform.toFloat(), x, y)
        // Unrotated, the hand points straight up. The hour hand spans from 55dp above the center
        // to 7dp below it and is 14dp wide; the rotation then turns it to the hour angle.
        var rectFH = RectF(x - hpointerHeight / 2,
            y - (hbottomHeight - hvertexHeight),
            x + hpointerHeight / 2,
            y + hvertexHeight)
        mPaint.color = Color.parseColor("#E4E6FF")
        mPaint.style = Paint.Style.FILL
        // While a shader is set it paints the fill instead of the solid color. This gives a
        // diagonal gradient from the rectangle's top-left to its bottom-right, and each hand
        // replaces it with its own.
        mPaint.shader = LinearGradient(rectFH.left,
            rectFH.top,
            rectFH.right,
            rectFH.bottom,
            Color.parseColor("#E4E6FF"),
            Color.parseColor("#FFFFFF"),
            Shader.TileMode.CLAMP)
        canvas.drawRoundRect(rectFH, mRoundRectRadius, mRoundRectRadius, mPaint)
        canvas.restore()

        //分针
        canvas.save()
        canvas.rotate(mtransform.toFloat(), x, y)
        var rectFM = RectF(x - mpointerHeight / 2,
            y - (mbottomHeight - mvertexHeight),
            x + mpointerHeight / 2,
            y + mvertexHeight)
        mPaint.color = Color.parseColor("#E4E6FF")
        mPaint.shader = LinearGradient(rectFM.left,
            rectFM.top,
            rectFM.right,
            rectFM.bottom,
            Color.parseColor("#E4E6FF"),
            Color.parseColor("#FFFFFF"),
            Shader.TileMode.CLAMP)
        canvas.drawRoundRect(rectFM, mRoundRectRadius, mRoundRectRadius, mPaint)
        canvas.restore()

        //秒针
        canvas.save()
        canvas.rotate(stransform.toFloat(), x, y)
        var rectFS = RectF(x - spointerHeight / 2,
            y - (sbottomHeight - svertexHeight),
            x + spointerHeight / 2,
            y + svertexHeight)
        mPaint.color = Color.parseColor("#E36768")
        mPaint.shader = LinearGradient(rectFS.left,
            rectFS.top,
            rectFS.right,
            rectFS.bottom,
            Color.parseColor("#E36768"),
            Color.parseColor("#EF5F5F"),
            Shader.TileMode.CLAMP)
        canvas.drawRoundRect(rectFS, mRoundRectRadius, mRoundRectRadius, mPaint)
        canvas.restore()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The pivot is the middle of the fixed size, not of the bounds the parent actually lays
        // out.
        var x = (mWidth / 2).toFloat()
        var y = (mHeight / 2).toFloat()

        // The call order sets the layering: dial first, hands on top of it, center cap last.
        drawClock(canvas)
        drawPointer(canvas, x, y)
        drawCenter(canvas, x, y)
        if (mActive) {
            // Schedules the next frame, which reads the clock again, so the loop continues as long
            // as frames keep being drawn.
            postInvalidateDelayed(1000)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The parent's measure specs are ignored; the view always takes mWidth by mHeight.
        setMeasuredDimension(mWidth, mHeight)
    }

    companion object {
        const val TAG = "ClockDial"
    }
}
