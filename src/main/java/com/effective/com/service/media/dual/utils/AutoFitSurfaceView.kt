/*
 * A SurfaceView that sizes itself to a camera preview's aspect ratio. setAspectRatio fixes the
 * surface buffer size, stores the width-to-height ratio and requests layout. onMeasure then
 * enlarges one side of the measure spec so the view keeps that ratio. Before any ratio is set, the
 * view takes the spec size as it is.
 */
package com.effective.com.service.media.dual.utils

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView

import com.effective.android.base.util.LogUtils
import com.effective.com.service.media.dual.bean.tag as cameraTag

import kotlin.math.roundToInt

class AutoFitSurfaceView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) :

        SurfaceView(context, attrs, defStyle) {


    private var preview: ImageView? = null

    /**
     * Stays 0 until setAspectRatio is called, then holds the preview width divided by its height.
     */
    private var aspectRatio = 0f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var width = View.MeasureSpec.getSize(widthMeasureSpec)
        var height = View.MeasureSpec.getSize(heightMeasureSpec)
        LogUtils.d(cameraTag, "Measured width: $width")
        LogUtils.d(cameraTag, "Measured height: $height")
        LogUtils.d(cameraTag, "Measured aspectRatio: $aspectRatio")
        if (aspectRatio == 0f) {
            setMeasuredDimension(width, height)
        } else {
            var ratio = aspectRatio

            // Change orientation because aspect ratio need invert
            if (width <= height) {
                // A landscape preview ratio is inverted for a portrait spec, so 1920/1080 becomes
                // 0.5625.
                ratio = 1.0f / ratio
            }

            val specWidth = width.toFloat()
            val scaledHeight = height * ratio

            // With a 1080x2000 spec and a ratio of 0.5625, scaledHeight is 1125, which is above 1080.
            // The width becomes 1125 and the height stays 2000, so one side may exceed the spec.
            if (specWidth < scaledHeight) {
                width = scaledHeight.roundToInt()
            } else {
                // Example: a 1080x1500 spec with a ratio of 0.5625 gives a scaledHeight of 843.75,
                // which is below 1080, so the height becomes 1080 / 0.5625 = 1920.
                height = (specWidth / ratio).roundToInt()
            }
            LogUtils.d(cameraTag, "Measured${hashCode()} dimensions set: $width x $height")
            setMeasuredDimension(width, height)
        }
    }

    fun setAspectRatio(width: Int, height: Int) {
        // Zero sizes throw IllegalArgumentException, as negative ones do.
        require(width > 0 && height > 0) { "Size cannot be negative" }
        aspectRatio = width.toFloat() / height

        //固定Surface缓冲区大小
        holder.setFixedSize(width, height)
        requestLayout()
    }

}
