/*
 * Supplies a pull-to-refresh header view for SmartRefreshLayout. The constructor inflates a layout
 * holding a title text and a circular progress bar into this component, and onStateChanged swaps
 * between the two as the refresh state changes. While pulling, on release-ready and when idle, the
 * text shows a prompt and the spinner is hidden. On release, refreshing and loading, the spinner
 * shows and the text is hidden.
 */
package com.effective.android.base.view.refreshlayout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.effective.android.base.ContextProvider
import com.effective.android.base.R
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent

class RefreshHeader : SimpleComponent, com.scwang.smart.refresh.layout.api.RefreshHeader {

    /**
     * Looked up lazily, so the first access must come after the constructor has inflated the
     * layout into this view, or the lookup finds nothing.
     */
    private val tvRefreshText: TextView by lazy {
        findViewById<TextView>(
            R.id.srl_classics_title
        )
    }

    private val progressBar: ProgressBar by lazy {
        findViewById<ProgressBar>(R.id.progress_circular)
    }


    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // attachToRoot is true, so the inflated views become children of this component, and
        // findViewById on this finds them.
        LayoutInflater.from(context)
            .inflate(R.layout.base_refresh_header_layout, this, true)
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        // The parent's handling runs first. States not listed fall into the empty else branch and
        // leave both views exactly as the last handled state set them.
        super.onStateChanged(refreshLayout, oldState, newState)
        when (newState) {
            RefreshState.PullDownToRefresh -> {
                progressBar.visibility = View.INVISIBLE
                tvRefreshText.visibility = View.VISIBLE
                tvRefreshText.text =
                    ContextProvider.globalApplication.getString(R.string.refreshheader_pull_down_refresh) }
            RefreshState.ReleaseToRefresh ->{
                progressBar.visibility = View.INVISIBLE
                tvRefreshText.visibility = View.VISIBLE
                tvRefreshText.text =
                    ContextProvider.globalApplication.getString(R.string.refreshheader_release_refresh) }
            // The refreshing text is still written while the text is hidden, so the label holds
            // that string whenever the spinner is shown.
            RefreshState.Loading,
            RefreshState.RefreshReleased,
            RefreshState.Refreshing -> {
                progressBar.visibility = View.VISIBLE
                tvRefreshText.visibility = View.INVISIBLE
                tvRefreshText.text =
                    ContextProvider.globalApplication.getString(R.string.refreshheader_refreshing)
            }
            // Returning to None after a refresh ends resets the header to the pull-down prompt
            // with the spinner hidden.
            RefreshState.None -> {
                progressBar.visibility = View.INVISIBLE
                tvRefreshText.visibility = View.VISIBLE
                tvRefreshText.text =
                    ContextProvider.globalApplication.getString(R.string.refreshheader_pull_down_refresh)
            }
            else -> {
            }
        }
    }
}
