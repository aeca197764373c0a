/*
 * Robolectric tests of nickname editing through the account module against the test server. The
 * first test signs in, hosts MoreFragment in a bare FragmentActivity and walks from the nick label
 * to UserInfoActivity and on to UserEditNickActivity. It saves a new nickname, checks the user
 * record on the server, then passes each result back by hand and checks both screens show the new
 * name. The second test checks that an empty nickname is refused with a toast, leaving the screen
 * open, the result canceled and the server value as it was.
 */
package com.effective.android.service.account.view

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.effective.android.service.account.R
import com.raldato.plan.await
import com.raldato.plan.lastToast
import com.raldato.plan.loadHomeState
import com.raldato.plan.server
import com.raldato.plan.signIn
import com.raldato.plan.ui.fragment.MoreFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserEditNickActivityTest {

    @Test
    fun changedNicknameShowsInMoreTabAndOnTheServer() {
        // Distinct phone numbers give each test its own user on the server shared across the run.
        val uid = signIn("13800001010")
        // HomeState is loaded before the More tab is shown, as the splash screen would load it.
        loadHomeState()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow makes the fragment's views available immediately for findViewById.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MoreFragment()).commitNow()
        host.findViewById<View>(R.id.tv_login_or_nick).performClick()
        val toInfo = shadowOf(host).nextStartedActivityForResult
        val info = Robolectric.buildActivity(UserInfoActivity::class.java, toInfo.intent).setup().get()

        info.findViewById<View>(R.id.layout_nick).performClick()
        val toEdit = shadowOf(info).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(UserEditNickActivity::class.java, toEdit.intent).setup().get()
        edit.findViewById<EditText>(R.id.et_nick).setText("晨读者")
        edit.findViewById<View>(R.id.tv_save).performClick()
        // Saving goes over the network, so the test waits until the edit screen finishes.
        await("nickname saved") { edit.isFinishing }
        assertEquals("晨读者", server.store().users[uid]!!["nickname"].asString)

        // The edit result updates the nick on the info screen.
        shadowOf(info).receiveResult(toEdit.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        assertEquals("晨读者", info.findViewById<TextView>(R.id.tv_nick).text.toString())
        info.finish()
        // The info screen's result, in turn, updates the More tab's label.
        shadowOf(host).receiveResult(toInfo.intent, shadowOf(info).resultCode, shadowOf(info).resultIntent)
        assertEquals("晨读者", host.findViewById<TextView>(R.id.tv_login_or_nick).text.toString())
    }

    @Test
    fun emptyNicknameIsRefused() {
        val uid = signIn("13800001011")
        // The nickname before the attempt, for comparison at the end.
        val nick = server.store().users[uid]!!["nickname"]
        val edit = Robolectric.buildActivity(UserEditNickActivity::class.java).setup().get()
        edit.findViewById<EditText>(R.id.et_nick).setText("")
        edit.findViewById<View>(R.id.tv_save).performClick()
        // lastToast reads the text out of the toast's custom view.
        assertEquals(edit.getString(R.string.usereditnickactivity_nickname_cannot_be_empty), lastToast())
        assertFalse(edit.isFinishing)
        // Nothing was set as a result, so the code stays canceled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).resultCode)
        assertEquals(nick, server.store().users[uid]!!["nickname"])
    }
}
