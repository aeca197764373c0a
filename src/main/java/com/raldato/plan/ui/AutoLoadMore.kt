/*
 * Calls onLoadMoreListener when a RecyclerView that uses a LinearLayoutManager stops scrolling
 * near its end. Call init after the adapter and layout manager are set, because it reads them only
 * once. If either is missing, the listener does nothing. isLoading blocks repeat calls until the
 * caller runs resetLoadState, and setTouchEnd(true) stops loading for good.
 */
package com.raldato.plan.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView滚动到底部自动加载更多
 */
class AutoLoadMore constructor(val recyclerView: RecyclerView) {

    var onLoadMoreListener: (() -> Unit)? = null

    private var isLoading = false
    private var touchEnd = false

    fun init() {
        val mAdapter = recyclerView.adapter
        val mLayoutManager = recyclerView.layoutManager
        val mLinearLayoutManager = mLayoutManager as? LinearLayoutManager

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // The check runs only when the scroll state changes, not on each scrolled pixel.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)


                if (mAdapter == null || mLinearLayoutManager == null) {
                    return
                }

                if (touchEnd == true) {
                    return
                }

                if (isLoading == true) {
                    return
                }

                val lastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition()
                val itemCount = mLinearLayoutManager.itemCount
                // With 20 items, loading starts once position 18 or higher is visible.
                if (lastVisiblePosition >= itemCount - 2) {
                    isLoading = true
                    onLoadMoreListener?.invoke()
                }
            }
        })
    }

    fun resetLoadState() {
        isLoading = false
    }

    fun setTouchEnd(touchEnd: Boolean) {
        this.touchEnd = touchEnd
    }
}
