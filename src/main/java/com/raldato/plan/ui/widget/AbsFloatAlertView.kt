/*
 * Hosts a single child (index 0) as a top alert that slides down into view and can be dragged
 * upward to dismiss it. dispatchTouchEvent tracks vertical movement and shifts the child through
 * translationY, never below its resting place. On release, stopTouchEvent either snaps the child
 * back or fades it out. A touch down cancels NoFloatVoiceAlertManager's delayed removal, and up or
 * cancel restarts it. Fading out ends by removing this view from its parent and releasing it
 * through the manager.
 */
package com.raldato.plan.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.min

abstract class AbsFloatAlertView : FrameLayout {
    /**
     * True while a gesture is being tracked; it makes onTouchEvent consume events.
     */
    private var handledTouch = false
    /**
     * Set once a drag passes touchSlop; onInterceptTouchEvent then takes the gesture from the
     * children.
     */
    private var interceptTouch = false
    private var lastY: Float? = null
    /**
     * Raw pixels, not scaled by screen density.
     */
    private val touchSlop = 8

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    abstract fun initView()
    abstract fun onSwipeOut()
    abstract fun onViewDismiss()
    abstract fun onViewShow()

    open fun stay(): Boolean {
        return false
    }

    private fun stopTouchEvent(view: View) {
        if (view.height == 0) {
            return
        }
        (view.height + view.translationY < (view.height / 1.2)).apply {
            if (this) {
                fadeOutAnimation()
                onSwipeOut()
            } else {
                view.animate()
                    .translationY(0f)
                    .start()
            }
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        var rawY: Float? = null
        // With no child there is nothing to drag, so tracking is reset and dispatch proceeds
        // normally.
        val view = getChildAt(0) ?: run {
            handledTouch = false
            lastY = null
            return super.dispatchTouchEvent(event)
        }

        if (event == null) {
            handledTouch = false
            lastY = null
            return super.dispatchTouchEvent(event)
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                interceptTouch = false
                handledTouch = true
                // rawY is in screen coordinates, so it is not affected by the child's own
                // translation.
                lastY = event.rawY
                //按下时取消延迟移除
                NoFloatVoiceAlertManager.cancelRemoveDelay()
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                interceptTouch = false
                handledTouch = false
                lastY = null
                stopTouchEvent(view)
                NoFloatVoiceAlertManager.startRemoveDelay()
            }
            MotionEvent.ACTION_MOVE -> {
                if (handledTouch && lastY != null) {
                    rawY = event.rawY
                    rawY -= lastY!!
                    if (!interceptTouch && abs(rawY) >= touchSlop) {
                        interceptTouch = true
                    }
                    // Clamping at 0 allows only upward offsets, e.g. translationY -20 plus a delta
                    // of +30 gives 0, not 10.
                    view.translationY = min(view.translationY + rawY, 0f)
                }
                // A MOVE that arrives without a tracked DOWN only records lastY, so the next MOVE
                // has a base.
                handledTouch = true
                lastY = event.rawY
            }
        }
        // Always forwarded so children still receive the events.
        return super.dispatchTouchEvent(event)
    }

    /**
     * Hides the child and posts the work so its height is measured. It then starts one height
     * above and slides to 0. onViewShow runs as the animation starts, not when it ends.
     */
    fun fadeInAnimation() {
        val view = getChildAt(0)
        view?.visibility = View.INVISIBLE
        view?.post {
            view.translationY = -view.height.toFloat()
            view.visibility = View.VISIBLE
            view.animate()
                .translationY(0f)
                .start()
            onViewShow()
        }
    }

    /**
     * When the animation ends, this view is removed first, then endListener runs, then the manager
     * is told, then onViewDismiss.
     */
    fun fadeOutAnimation(endListener: (() -> Unit)? = null) {
        val view = getChildAt(0)
        view?.post {
            view.animate()
                .translationY(-view.height.toFloat())
                .alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        (parent as? ViewGroup)?.removeView(this@AbsFloatAlertView)
                        endListener?.let { it() }
                        NoFloatVoiceAlertManager.tryReleaseAlertView(this@AbsFloatAlertView)
                        onViewDismiss()
                    }
                }).start()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return interceptTouch || super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return handledTouch || super.onTouchEvent(event)
    }
}
