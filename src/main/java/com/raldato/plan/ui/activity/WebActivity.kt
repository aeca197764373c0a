/*
 * Displays a URL in a WebView that the activity creates in code, with a toolbar title and a
 * simulated loading progress bar. A menu can open the page in an external browser or copy the
 * link. start() packs the URL and an optional title into the intent, and onCreate reads them back.
 * Page start and finish callbacks from the WebViewClient call showLoadProgressView and
 * dismissLoadProgressView. Those drive PostHandler through updateProgress and stopProgress. Each
 * UPDATE_PROGRESS message runs the activity's runnable, which advances the bar and schedules the
 * next message, sharing loadingProgress, mStopProgress and loadTime.
 */
package com.raldato.plan.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.raldato.plan.R
import com.raldato.plan.ui.common.CommonActivity
import com.raldato.plan.utils.ClipboardUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog

import kotlin.jvm.JvmOverloads

class WebActivity : CommonActivity() {
    /**
     * Tick counter on the same 0..1000 scale as PostHandler.PROGRESS_MAX, reset to 0 on each page
     * start and after the bar is hidden.
     */
    private var loadingProgress = 0

    /**
     * Set by stopProgress and cleared by updateProgress, so a tick that is already running bails
     * out once loading has been stopped.
     */
    private var mStopProgress = false
    private var webUrl: String? = null
    private var webTitle: String? = null
    private var loadTime: Long = 0
    /**
     * Each UPDATE_PROGRESS message runs this once, adds one to the counter and reschedules itself
     * with a delay that grows as the bar fills.
     */
    private val handler = PostHandler(Runnable {
        if (mStopProgress) return@Runnable
        val progressBar = findViewById<ProgressBar>(R.id.load_progress)
        progressBar?.apply {
            loadingProgress++
            progress = loadingProgress
        }

        // Ticks 0-399 wait 1 ms, 400-799 wait 30 ms and 800-899 wait 60 ms, so reaching 900 takes
        // roughly 0.4 s + 12 s + 6 s. At 900 the chain stops and the bar waits there until the
        // page finishes.
        if (loadingProgress >= 800 && loadingProgress < 900) {
            updateProgress(60)
        } else if (loadingProgress < 800 && loadingProgress >= 400) {
            updateProgress(30)
        } else if (loadingProgress < 400) {
            updateProgress(1)
        } else {
            stopProgress()
        }
    })

    override fun getLayoutRes() = R.layout.activity_web_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webUrl = intent.getStringExtra(KEY_URL)
        // A missing or empty URL shows a toast and closes the screen before any view setup, so the
        // code below can assume webUrl is non-empty.
        if (TextUtils.isEmpty(webUrl)) {
            val string =
                ContextProvider.globalApplication.getString(R.string.webactivity_error_link__loading_failed__)
            ToastUtils.show(this, string)
            finish()
            return
        }

        webTitle = intent.getStringExtra(KEY_TITLE)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        // Can be null here; the WebChromeClient fills it from the page title later.
        findViewById<TextView>(R.id.tv_title).text = webTitle

        // 加载 Web View
        val webView = WebView(this)
        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dismissLoadProgressView()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoadProgressView()
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A page title is used only when the caller gave no title.
                if (TextUtils.isEmpty(webTitle)) {
                    webTitle = title
                    findViewById<TextView>(R.id.tv_title).text = webTitle
                }
            }
        }

        val webviewContainer = findViewById<FrameLayout>(R.id.webviewContainer)
        // -1 for both dimensions is MATCH_PARENT, so the WebView fills its container.
        webviewContainer.addView(webView, ViewGroup.LayoutParams(-1, -1))
        webView.clearCache(true)
        setDefaultWebViewSetting(webView)
        // The !! relies on the emptiness check at the top of onCreate.
        webView.loadUrl(webUrl!!)

        findViewById<ImageView>(R.id.iv_more).setOnClickListener { showMoreOption() }
    }

    /**
     * 设置默认浏览器配置
     * @param webView
     */
    fun setDefaultWebViewSetting(webView: WebView?) {
        // 默认浏览器功能配置
        if (webView == null)
            // A null view leaves nothing to configure.
            return

        val webSetting = webView.settings
        webSetting.allowFileAccess = false
        webSetting.allowFileAccessFromFileURLs = false
        webSetting.allowUniversalAccessFromFileURLs = false
        webSetting.javaScriptEnabled = true
        webSetting.setSupportZoom(true)
        webSetting.builtInZoomControls = true
        webSetting.useWideViewPort = true

        webSetting.lightTouchEnabled = true

        webSetting.savePassword = true
        webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSetting.loadWithOverviewMode = true
        webSetting.saveFormData = false

        webSetting.setGeolocationEnabled(true)
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.cacheMode = WebSettings.LOAD_DEFAULT
        webSetting.domStorageEnabled = true
        webSetting.databaseEnabled = true
        webSetting.setAppCacheEnabled(true)
        // 5 * 1024 * 1024 = 5,242,880 bytes.
        webSetting.setAppCacheMaxSize((5 * 1024 * 1024).toLong())
        webSetting.loadsImagesAutomatically = true
    }


    fun showMoreOption() {
        val options = arrayListOf<Pair<String, () -> Unit>>()
        val appContext = ContextProvider.globalApplication
        // If webUrl is null, the browser option does nothing.
        options.add(Pair(appContext.getString(R.string.open_in_browser)) { webUrl?.apply { openBrowser(this) } })
        options.add(Pair(appContext.getString(R.string.copy_link)) { ClipboardUtils.clipboardCopyText(this, webUrl) })
        SimpleOptionSheetDialog.show(supportFragmentManager, options)
    }

    /**
     * The flag stops any tick already dequeued; CLEAR_PROGRESS removes ticks still queued.
     */
    fun stopProgress() {
        mStopProgress = true
        handler.sendEmptyMessage(PostHandler.CLEAR_PROGRESS)
    }

    /**
     * Clears the stop flag before queueing, otherwise the runnable would return at once.
     */
    fun updateProgress(delayMillis: Long) {
        mStopProgress = false
        handler.sendEmptyMessageDelayed(PostHandler.UPDATE_PROGRESS, delayMillis)
    }

    fun updateProgress() {
        mStopProgress = false
        handler.sendEmptyMessageDelayed(PostHandler.UPDATE_PROGRESS, 0)
    }

    private fun openBrowser(url: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun showLoadProgressView() {
        // Start time that dismissLoadProgressView compares against.
        loadTime = System.currentTimeMillis()
        findViewById<ProgressBar>(R.id.load_progress).visibility = View.VISIBLE
        loadingProgress = 0
        updateProgress()
    }

    fun dismissLoadProgressView() {
        val needTime = System.currentTimeMillis() - loadTime
        // A load of 1500 ms jumps the bar to 1000 before hiding it; a load of 300 ms hides it
        // without the jump.
        if (needTime >= 1000) {
            findViewById<ProgressBar>(R.id.load_progress).progress = PostHandler.PROGRESS_MAX
        }

        // Ticks are stopped before the delayed hide, so nothing advances the bar during the 250 ms
        // wait.
        stopProgress()
        // 延迟 250 毫秒后隐藏进度条
        findViewById<ProgressBar>(R.id.load_progress).postDelayed({
            findViewById<ProgressBar>(R.id.load_progress)?.apply {
                visibility = View.GONE
                progress = 0
            }
            // Reset so the next page start counts from zero.
            loadingProgress = 0
        }, 250)
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it.
     */
    class PostHandler(private val mRunnable: Runnable?) : Handler() {

        companion object {
            const val UPDATE_PROGRESS = 0
            const val CLEAR_PROGRESS = 1
            const val PROGRESS_MAX = 1000
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {
                UPDATE_PROGRESS -> {
                    mRunnable?.run()
                }
                CLEAR_PROGRESS -> {
                    // Drops every pending tick, which ends the self-rescheduling chain.
                    removeMessages(UPDATE_PROGRESS)
                }
            }
        }
    }


    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_URL = "url"

        /**
         * Also generates a two-argument overload for Java callers, with title left null.
         */
        @JvmOverloads
        fun start(context: Context, url: String, title: String? = null) {
            Intent(context, WebActivity::class.java).apply {
                putExtra(KEY_URL, url)
                // Without a title extra, onCreate reads null and the page's own title is used.
                title?.let {
                    putExtra(KEY_TITLE, it)
                }
                context.startActivity(this)
            }
        }
    }
}
