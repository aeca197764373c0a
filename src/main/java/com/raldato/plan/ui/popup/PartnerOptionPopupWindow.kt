/*
 * Shows a small popup with three reaction icons and an indicator that is shifted to point at a
 * given screen x position. Tapping an icon first reports its code (1, 2 or 3) through msgClick. It
 * then plays a one-second wobble on that icon, and the popup dismisses itself when the animation
 * ends. Tapping the background layout dismisses the popup at once.
 */
package com.raldato.plan.ui.popup

import android.animation.Animator
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.raldato.plan.R
import com.effective.android.base.util.LogUtils

import kotlinx.android.synthetic.main.pop_plan_partner_option_layout.view.*

class PartnerOptionPopupWindow(context: Context, private val centerX: Int) : PopupWindow(context) {
    // @JvmField exposes msgClick to Java callers as a plain public field. setMsgClick sets the
    // same field through a method.
    @JvmField
    var msgClick: ((Int) -> Unit)? = null
    fun setMsgClick(v: ((Int) -> Unit)?) { msgClick = v }

    init {
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.pop_plan_partner_option_layout, null, false)
        contentView?.let {
            setContentView(contentView)
        }
        contentView.view_layout.setOnClickListener {
            dismiss()
        }

        // The callback runs before the animation, so the caller learns of the choice even though
        // the popup closes only a second later.
        contentView.iv_clap.setOnClickListener {
            msgClick?.invoke(1)
            sharkView(it)
        }

        contentView.iv_like.setOnClickListener {
            msgClick?.invoke(2)
            sharkView(it)
        }

        contentView.iv_oil.setOnClickListener {
            msgClick?.invoke(3)
            sharkView(it)
        }

        // Shift the indicator so its center lines up with centerX on screen
        contentView.iv_indicator.post {
            var location = IntArray(2)
            // Inside post, layout has already run, so width and screen position are real values
            // here and not zero.
            val width = contentView.iv_indicator.width
            contentView.iv_indicator.getLocationOnScreen(location)
            val indicatorViewCenterX = width / 2 + location[0]
            // Example: an indicator 20 px wide with its left edge at 100 has its center at 110.
            // With centerX 150 the offset is -40, so translationX becomes 40 and the indicator
            // moves right onto centerX.
            val offset = indicatorViewCenterX - centerX
            contentView.iv_indicator.translationX = -offset.toFloat()
        }

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(0))
        // Together with the background drawable set above, this lets a touch outside the popup
        // dismiss it.
        isOutsideTouchable = true
    }

    // Animates rotation and both scales together on the same keyframe steps. Rotation swings to
    // +12 and -12 degrees twice. Scale shrinks to 0.8 over the first 40 percent, grows to 1.2 over
    // the next 40 percent, and returns to 1 at the end.
    private fun sharkView(view: View) {
        val pvhRotation = PropertyValuesHolder.ofKeyframe(
            View.ROTATION,
            Keyframe.ofFloat(0f, 0f),
            Keyframe.ofFloat(0.2f, 12f),
            Keyframe.ofFloat(0.4f, -12f),
            Keyframe.ofFloat(0.6f, 12f),
            Keyframe.ofFloat(0.8f, -12f),
            Keyframe.ofFloat(1f, 0f)
        )
        val pvhScaleX = PropertyValuesHolder.ofKeyframe(
            View.SCALE_X,
            Keyframe.ofFloat(0f, 1f),
            Keyframe.ofFloat(0.2f, .8f),
            Keyframe.ofFloat(0.4f, .8f),
            Keyframe.ofFloat(0.6f, 1.2f),
            Keyframe.ofFloat(0.8f, 1.2f),
            Keyframe.ofFloat(1f, 1f)
        )
        val pvhScaleY = PropertyValuesHolder.ofKeyframe(
            View.SCALE_Y,
            Keyframe.ofFloat(0f, 1f),
            Keyframe.ofFloat(0.2f, .8f),
            Keyframe.ofFloat(0.4f, .8f),
            Keyframe.ofFloat(0.6f, 1.2f),
            Keyframe.ofFloat(0.8f, 1.2f),
            Keyframe.ofFloat(1f, 1f)
        )
        val animator = ObjectAnimator.ofPropertyValuesHolder(view, pvhRotation, pvhScaleX, pvhScaleY)
        // At 1000 ms, each 0.2 keyframe step lasts 200 ms.
        animator.duration = 1000L
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                LogUtils.d("Dodge", "onEnd: ")
                // Closing here ties the popup's lifetime to the animation, so every icon tap
                // closes it once the wobble finishes.
                dismiss()
            }

            override fun onAnimationCancel(animator: Animator) {
                LogUtils.d("Dodge", "onCancel: ")
            }

            override fun onAnimationStart(animator: Animator) {
                LogUtils.d("Dodge", "onStart: ")
            }
        })
        animator.start()
    }
}
