/*
 * Shows that an update offer in the server's app-init data reaches the user. The fake server's
 * androidExtInfo is edited first. MainActivity then shows a DialogUpdate whose title carries the
 * version name and whose content is the update text with its markup rendered. Tapping the
 * not-update button closes the dialog.
 */
package com.raldato.plan.ui.dialog

import android.app.Application
import android.view.View
import android.widget.TextView
import com.raldato.plan.R
import com.raldato.plan.await
import com.raldato.plan.loadHomeState
import com.raldato.plan.server
import com.raldato.plan.signIn
import com.raldato.plan.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogUpdateTest {

    @Test
    fun updateOfferedByAppInitShowsDialogUpdate() {
        signIn("13800001014")
        // These fields are written before loadHomeState and before MainActivity starts, so every
        // later read of app-init already holds the offer.
        server.store().appInit.getAsJsonObject("androidExtInfo").apply {
            addProperty("versionCode", "1703")
            addProperty("versionName", "1.8.23")
            addProperty("updateContent", "<b>Faster sync</b>")
            addProperty("showDialog", true)
        }
        loadHomeState()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The dialog appears asynchronously after the main screen starts, so the test waits for a
        // showing DialogUpdate instead of checking right after setup.
        await("update dialog") { ShadowDialog.getShownDialogs().any { it is DialogUpdate && it.isShowing } }
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<DialogUpdate>().single()
        assertEquals(dialog.context.getString(R.string.find_new_version_v, "1.8.23"),
            dialog.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        // The bold tag is gone from the shown text, so the update content is rendered as HTML
        // rather than shown raw.
        assertEquals("Faster sync", dialog.findViewById<TextView>(R.id.tv_content)!!.text.toString())

        dialog.findViewById<View>(R.id.tv_not_update)!!.performClick()
        assertFalse(dialog.isShowing)
    }
}
