/*
 * Lets the user place an image inside a square crop frame and export that region. onSizeChanged
 * builds the frame and the dimming mask and re-fits the image, and setImageDrawable re-fits it
 * too. Each drag or pinch edits drawMatrix, then applyMatrix slides the image back over the frame
 * and installs the matrix. saveBitmapToFile replays the same drawMatrix onto an offscreen canvas
 * aligned to the frame. It then writes the result on a background executor and reports through the
 * listener.
 */
package com.effective.android.base.view.cropview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import com.effective.android.base.ExecutorProvider
import java.io.File
import java.io.FileOutputStream

/**
 * Shows an image under a square crop frame (80% of the shorter side, centred). The image can be
 * dragged and pinch-zoomed but always covers the frame; saveBitmapToFile writes what lies inside
 * the frame.
 */
class CropImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    interface OnBitmapSaveCompleteListener {
        fun onBitmapSaveSuccess(file: File)
        fun onBitmapSaveError(file: File?)
    }

    private val frame = RectF()
    private val drawMatrix = Matrix()
    private val maskPath = Path()
    /**
     * Translucent black, drawn over everything outside the frame.
     */
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x99000000.toInt() }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        // One density unit, so the border is 1dp wide on any screen.
        strokeWidth = resources.displayMetrics.density
    }
    /**
     * Scale at which the image just covers the frame, set by resetMatrix; pinching keeps the scale
     * between this and four times it.
     */
    private var minScale = 1f
    /**
     * Last pointer position, so each move pans by the delta since the previous event.
     */
    private var lastX = 0f
    private var lastY = 0f
    private var listener: OnBitmapSaveCompleteListener? = null

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scale = currentScale()
            // Clamps the resulting scale, not the step: with minScale 2, scale 7 and a detector
            // factor of 1.5, 10.5 is cut to 8, so the step becomes 8/7.
            val factor = (scale * detector.scaleFactor).coerceIn(minScale, minScale * 4) / scale
            // Scaling about the gesture focus keeps the point under the fingers in place.
            drawMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            applyMatrix()
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setOnBitmapSaveCompleteListener(listener: OnBitmapSaveCompleteListener?) {
        this.listener = listener
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        resetMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // With w 1080 and h 1920, side is 864 and the frame spans (108, 528) to (972, 1392).
        val side = minOf(w, h) * 0.8f
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2)
        maskPath.reset()
        // Under EVEN_ODD the inner frame rectangle becomes a hole, so only the surroundings are
        // dimmed.
        maskPath.fillType = Path.FillType.EVEN_ODD
        maskPath.addRect(0f, 0f, w.toFloat(), h.toFloat(), Path.Direction.CW)
        maskPath.addRect(frame, Path.Direction.CW)
        resetMatrix()
    }

    /**
     * Scales the image to just cover the frame and centres it on the frame.
     */
    private fun resetMatrix() {
        val d = drawable ?: return
        // frame is still unset while the parent constructor applies a drawable from attributes
        if (frame == null) return
        // Drawables with no intrinsic size, such as plain colours, give no ratio to fit.
        if (frame.isEmpty || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        // The larger ratio makes both sides cover the frame: an 864 frame and a 2000x1000 image
        // give max(0.432, 0.864), so the image is 1728x864.
        minScale = maxOf(frame.width() / d.intrinsicWidth, frame.height() / d.intrinsicHeight)
        drawMatrix.reset()
        drawMatrix.postScale(minScale, minScale)
        drawMatrix.postTranslate(frame.centerX() - d.intrinsicWidth * minScale / 2, frame.centerY() - d.intrinsicHeight * minScale / 2)
        imageMatrix = drawMatrix
    }

    /**
     * Scaling is always uniform and translation leaves MSCALE_X alone, so this one value is the
     * zoom.
     */
    private fun currentScale(): Float = FloatArray(9).also { drawMatrix.getValues(it) }[Matrix.MSCALE_X]

    /**
     * Moves the image back so that it covers the whole frame, then shows it.
     */
    private fun applyMatrix() {
        val d = drawable ?: return
        val bounds = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        drawMatrix.mapRect(bounds)
        // The image is at least as wide as the frame, so at most one side can leave a gap: a left
        // edge at 150 against a frame at 108 gives dx -42.
        val dx = when {
            bounds.left > frame.left -> frame.left - bounds.left
            bounds.right < frame.right -> frame.right - bounds.right
            else -> 0f
        }
        val dy = when {
            bounds.top > frame.top -> frame.top - bounds.top
            bounds.bottom < frame.bottom -> frame.bottom - bounds.bottom
            else -> 0f
        }
        drawMatrix.postTranslate(dx, dy)
        imageMatrix = drawMatrix
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (drawable == null) return false
        scaleDetector.onTouchEvent(event)
        // When the highest-index pointer is lifting, the next one down is tracked instead, so
        // lastX/lastY stay on a finger that remains.
        val index = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP && event.actionIndex == event.pointerCount - 1) event.pointerCount - 2 else event.pointerCount - 1
        val x = event.getX(index)
        val y = event.getY(index)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                drawMatrix.postTranslate(x - lastX, y - lastY)
                applyMatrix()
            }
        }
        // Updated on every event, including ACTION_DOWN, so the first move pans from the
        // touch-down point.
        lastX = x
        lastY = y
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(maskPath, maskPaint)
        canvas.drawRect(frame, borderPaint)
    }

    /**
     * Writes the framed part, scaled to expectWidth x expectHeight, into a new file in folder (the
     * cache dir when null), off the main thread; the listener hears back on the main thread.
     * isCircle keeps only the circle inside the frame (a transparent PNG) unless isSaveRectangle
     * asks for the whole square; otherwise the file is a JPEG.
     */
    fun saveBitmapToFile(folder: File?, expectWidth: Int, expectHeight: Int, isSaveRectangle: Boolean, isCircle: Boolean) {
        val d = drawable
        // Bad input is reported at once on the calling thread, with no file.
        if (d == null || frame.isEmpty || expectWidth <= 0 || expectHeight <= 0) {
            listener?.onBitmapSaveError(null)
            return
        }
        val png = isCircle && !isSaveRectangle
        // RGB_565 has no alpha channel; only the circular PNG needs transparency.
        val bitmap = Bitmap.createBitmap(expectWidth, expectHeight, if (png) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        // Fills any transparent pixels of the image with white, since a JPEG cannot keep them.
        if (!png) canvas.drawColor(Color.WHITE)
        canvas.save()
        // Maps the frame to the output: a frame of 864 at x 108 with expectWidth 432 gives scale
        // 0.5, and screen x 108 lands at 0.
        canvas.scale(expectWidth / frame.width(), expectHeight / frame.height())
        canvas.translate(-frame.left, -frame.top)
        canvas.concat(drawMatrix)
        d.draw(canvas)
        canvas.restore()
        if (png) {
            val clear = Path().apply {
                // With one oval, the inverse fill covers everything outside it, which CLEAR then
                // makes transparent.
                fillType = Path.FillType.INVERSE_EVEN_ODD
                addOval(RectF(0f, 0f, expectWidth.toFloat(), expectHeight.toFloat()), Path.Direction.CW)
            }
            canvas.drawPath(clear, Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) })
        }
        val dir = folder ?: context.cacheDir
        // Named by the current millisecond, so two saves in the same millisecond share a file.
        val file = File(dir, "IMG_${System.currentTimeMillis()}" + if (png) ".png" else ".jpg")
        ExecutorProvider.diskIO().execute {
            val ok = try {
                if (!dir.exists()) dir.mkdirs()
                FileOutputStream(file).use {
                    bitmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                false
            } finally {
                // The bitmap is freed whether or not compression succeeded.
                bitmap.recycle()
            }
            // post returns to the main thread, and the listener is read only at that moment.
            post { if (ok) listener?.onBitmapSaveSuccess(file) else listener?.onBitmapSaveError(file) }
        }
    }
}
