/*
 * Decides whether an ImageView's context may still start an image load, rejecting it when an
 * Activity behind it is destroyed or finishing.
 */
package com.effective.android.imageloader

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.ImageView
import kotlin.jvm.JvmStatic

object Utils {
    /**
     * Unwraps ContextWrapper base contexts recursively until it reaches an Activity, and returns
     * null when the chain holds none.
     */
    private fun content2Activity(context: Context?): Activity? {
        return when (context) {
            null -> null
            is Activity -> context
            is ContextWrapper -> content2Activity(context.baseContext)
            else -> null
        }
    }

    @JvmStatic
    fun isValidContextForGlide(imageView: ImageView?): Context? {
        if(imageView != null){
            if(imageView.context != null) {
                val destroyedActivity = content2Activity(imageView.context)
                // Contexts with no Activity behind them count as usable.
                return if (destroyedActivity != null && (destroyedActivity.isDestroyed || destroyedActivity.isFinishing)) {
                    null
                } else {
                    imageView.context
                }
            }
        }
        return null
    }
}
