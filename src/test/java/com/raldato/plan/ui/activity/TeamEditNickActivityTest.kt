/*
 * Drives the team-name editing screen through its save button. The intent built by
 * TeamEditNickActivity.start fills the name field, an emptied field is refused with a toast while
 * the screen stays open, and a new name finishes the screen with RESULT_OK and that name under
 * TeamEditNickActivity.keyName.
 */
package com.raldato.plan.ui.activity

import android.app.Activity
import android.app.Application
import android.widget.EditText
import com.raldato.plan.R
import com.raldato.plan.lastToast
import com.raldato.plan.provideContext
import com.raldato.plan.startedBy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TeamEditNickActivityTest {

    @Test
    fun savesTheEditedTeamNameAsResultAndRefusesAnEmptyOne() {
        provideContext()
        // startedBy hands back the intent that start builds, so the check on the name field goes
        // through the real extra rather than one set by hand.
        val intent = startedBy { TeamEditNickActivity.start(it, "晨跑团") }
        val activity = Robolectric.buildActivity(TeamEditNickActivity::class.java, intent).setup().get()
        val nick = activity.findViewById<EditText>(R.id.et_nick)
        assertEquals("晨跑团", nick.text.toString())

        // The clear icon empties the field the way a user would, so the save that follows meets
        // the empty-name rule.
        activity.findViewById<android.view.View>(R.id.iv_edit_clear).performClick()
        activity.findViewById<android.view.View>(R.id.tv_save).performClick()
        assertFalse(activity.isFinishing)
        assertEquals(activity.getString(R.string.please_enter_team_name), lastToast())

        nick.setText("夜跑团")
        activity.findViewById<android.view.View>(R.id.tv_save).performClick()
        // The activity only finishes after a save it accepts, so isFinishing is checked separately
        // after each save.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("夜跑团", shadowOf(activity).resultIntent.getStringExtra(TeamEditNickActivity.keyName))
    }
}
