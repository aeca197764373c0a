/*
 * Checks WebActivity from its start helper. The given title shows in the header, and the link is
 * loaded into a WebView that the activity puts as the first child of webviewContainer. The more
 * button's option sheet hands the same link on as an ACTION_VIEW intent. An empty link instead
 * finishes the screen during setup with an error toast.
 */
package com.raldato.plan.ui.activity

import android.app.Application
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import com.raldato.plan.R
import com.raldato.plan.idleMain
import com.raldato.plan.lastToast
import com.raldato.plan.provideContext
import com.raldato.plan.startedBy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebActivityTest {

    @Test
    fun loadsTheLinkWithItsTitleAndOpensItInTheBrowser() {
        provideContext()
        val url = "https://example.com/policy"
        val intent = startedBy { WebActivity.start(it, url, "隐私政策") }
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals("隐私政策", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        // The WebView is looked up as the container's first child, so this cast fails if anything
        // is ever added ahead of it.
        val web = activity.findViewById<FrameLayout>(R.id.webviewContainer).getChildAt(0) as WebView
        assertEquals(url, shadowOf(web).lastLoadedUrl)

        activity.findViewById<View>(R.id.iv_more).performClick()
        // The option sheet is added as a fragment, so the main looper has to run before
        // findFragmentByTag can see it.
        idleMain()
        val sheet = activity.supportFragmentManager.findFragmentByTag("SimpleOptionSheet") as SimpleOptionSheetDialog
        // Option 0 is taken as the open-in-browser entry; the action and data checks below are
        // what confirm that.
        sheet.requireView().findViewById<LinearLayout>(com.effective.android.base.R.id.layout_option).getChildAt(0).performClick()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(url, browser.dataString)
    }

    @Test
    fun emptyLinkClosesWithAToast() {
        provideContext()
        // With an empty link the activity has already finished by the end of setup, so isFinishing
        // can be checked with no further step.
        val activity = Robolectric.buildActivity(WebActivity::class.java, startedBy { WebActivity.start(it, "") }).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.webactivity_error_link__loading_failed__), lastToast())
    }
}
