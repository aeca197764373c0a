/*
 * Checks that a line written by PlanLogger.debugLog shows in DebugLogActivity's list and that the
 * sheet's clear option empties both the list and the log table. The debug screen is opened from
 * AboutActivity by two volume-up key presses. The test builds it from the intent AboutActivity
 * started.
 */
package com.raldato.plan.service.log.debugLog

import android.app.Application
import android.view.KeyEvent
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import com.raldato.plan.PlanLogger
import com.raldato.plan.R
import com.raldato.plan.await
import com.raldato.plan.data.Repository
import com.raldato.plan.signIn
import com.raldato.plan.ui.activity.AboutActivity
import com.raldato.plan.startedBy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebugLogActivityTest {

    @Test
    fun listsWhatPlanLoggerWroteAndClearingEmptiesIt() {
        signIn("13800001013")
        PlanLogger.debugLog("LbsManager", "latitude:1.5")
        // debugLog writes asynchronously, so the row must be in the log table before the screens
        // are opened.
        await("log written") { Repository.get().queryLogInfo().isNotEmpty() }
        val about = Robolectric.buildActivity(AboutActivity::class.java, startedBy { AboutActivity.start(it) }).setup().get()
        // Two volume-up key downs on the about screen start DebugLogActivity, which is picked up
        // below.
        repeat(2) { about.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)) }
        val debug = Robolectric.buildActivity(DebugLogActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
        val list = debug.findViewById<ListView>(R.id.log_list)
        await("log listed") { list.adapter.count == 1 }
        val row = list.adapter.getView(0, null, list)
        // A row shows the tag in brackets, a space, then the message.
        assertEquals("[LbsManager] latitude:1.5", row.findViewById<TextView>(android.R.id.text1).text.toString())

        debug.findViewById<TextView>(R.id.tv_more).performClick()
        // The more button shows the sheet as a fragment tagged tag_more_sheet, and its view
        // arrives asynchronously.
        await("sheet") { debug.supportFragmentManager.findFragmentByTag("tag_more_sheet")?.view != null }
        val sheet = debug.supportFragmentManager.findFragmentByTag("tag_more_sheet") as SimpleOptionSheetDialog
        // The clear option is the first child of the sheet's option layout.
        val clear = sheet.requireView().findViewById<LinearLayout>(R.id.layout_option).getChildAt(0) as TextView
        assertEquals("清除日志", clear.text.toString())
        clear.performClick()
        await("log cleared") { list.adapter.count == 0 }
        // Clearing empties the stored log table as well as the list.
        assertEquals(0, Repository.get().queryLogInfo().size)
    }
}
