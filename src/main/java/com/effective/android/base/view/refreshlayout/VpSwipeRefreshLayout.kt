/*
 * A SmartRefreshLayout that stops intercepting a gesture once it becomes mostly horizontal, so a
 * horizontally scrolling child such as a ViewPager keeps the drag. DOWN records the start point
 * and clears the flag. MOVE makes the decision, and once the gesture is latched horizontal, every
 * later MOVE returns false at once. UP or CANCEL clears the flag, and every other path falls
 * through to the parent's intercept logic.
 */
package com.effective.android.base.view.refreshlayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlin.math.abs

class VpSwipeRefreshLayout(context: Context, attrs: AttributeSet) :
    SmartRefreshLayout(context, attrs) {

    private var startX = 0f
    private var startY = 0f
    private var mIsVpDragger = false
    private val mTouchSlop2 = ViewConfiguration.get(context).scaledTouchSlop

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startY = ev.y
                startX = ev.x
                mIsVpDragger = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (mIsVpDragger) {
                    return false
                }
                val endY = ev.y
                val endX = ev.x
                val distanceX = abs(endX - startX)
                val distanceY = abs(endY - startY)
                // Example: with a slop of 16, a move of dx 20 and dy 10 latches horizontal, while
                // dx 20 and dy 25 stays with the parent.
                if (distanceX > mTouchSlop2 && distanceX > distanceY) {
                    mIsVpDragger = true
                    return false
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> mIsVpDragger = false
            else -> {
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
