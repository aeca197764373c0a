/*
 * A ViewPager whose two touch hooks both return false, so it neither intercepts nor handles
 * touches and a swipe never turns the page; the page has to be set from code.
 */
package com.effective.android.base.view.pager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoSlideViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    //不拦截也不消费触摸事件，禁止滑动
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return false
    }
}
