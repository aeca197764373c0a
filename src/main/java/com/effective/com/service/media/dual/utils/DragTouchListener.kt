/*
 * A touch listener that moves a view by translation as the finger drags, keeping it inside the
 * screen bounds from ScreenUtils. It reports the final translation once when the finger lifts. It
 * consumes every event, so the view's own click handling does not run.
 */
package com.effective.com.service.media.dual.utils

import android.view.MotionEvent
import android.view.View

import com.effective.android.base.util.ScreenUtils

class DragTouchListener(private val listener: OnDragListener? = null) : View.OnTouchListener {

    private var startX = 0f
    private var startY = 0f
    private var curX = 0f
    private var curY = 0f
    private var tranX = 0f
    private var tranY = 0f
    private var isFinish = false

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN ->
                //触屏点位置，相对于屏幕左边
                {
                    // The raw coordinates and the translation at touch-down are the baseline for
                    // every later move.
                    startX = event.rawX
                    startY = event.rawY
                    tranX = view.translationX
                    tranY = view.translationY
                    isFinish = false
                }
            // The new translation is the starting translation plus the finger's travel, clamped on
            // each axis to 0 through screen size minus view size. Example: a start translation of
            // 100 and a touch moved from 300 to 500 give 300; on a 1080-wide screen a 432-wide
            // view is capped at 648.
            MotionEvent.ACTION_MOVE -> {
                if (isFinish) {
                    return true
                }
                //触屏点位置，用移动后的绝对位置减去相对位置，获得该view应该的位置
                curX = event.rawX
                curY = event.rawY
                //但是会有位置超屏现象，于是屏蔽这种行为
                // 当拖动的组件左边位置 超出屏幕时，不继续往左走
                if (tranX + curX - startX < 0) {
                    // The limits apply to translation, so they match the screen edges only when
                    // the view is laid out at the screen's top-left corner.
                    view.translationX = 0F
                } else if (tranX + curX - startX > ScreenUtils.getScreenWidth() - view.width) {  // 当拖动的组件右边位置 超出屏幕时，从右边退回位置走
                    //用相对距离，减去偏移宽度
                    view.translationX = ((ScreenUtils.getScreenWidth() - view.width).toFloat())
                } else {
                    //正常情况下，则用这里的移动绝对 - 移动相对 + 移动后相对距離 =正常顯示的距離
                    view.translationX = tranX + curX - startX
                }
                // 当拖动的组件上边位置 超出屏幕时，不继续往上走
                if (tranY + curY - startY < 0) {
                    view.translationY = 0F
                } else if (tranY + curY - startY > ScreenUtils.getScreenHeight() - view.height) {  // 当拖动的组件下边位置 超出屏幕时，从下边退回位置走
                    view.translationY = ((ScreenUtils.getScreenHeight() - view.height).toFloat())
                } else {
                    view.translationY = tranY + curY - startY
                }
                listener?.onDragging(view)
            }
            MotionEvent.ACTION_UP -> {
                // Nothing is reported without a listener, and isFinish limits the report to one
                // per gesture until the next ACTION_DOWN.
                if (listener != null && !isFinish) {
                    listener.onDragFinish(view, view.translationX, view.translationY)
                    isFinish = true
                }
            }
        }
        return true
    }


    /**
     * onDragging fires on every move, and onDragFinish fires once on lift with the final
     * translation.
     */
    interface OnDragListener {
        fun onDragging(view: View?)
        fun onDragFinish(view: View?, tranX: Float, tranY: Float)
    }
}
