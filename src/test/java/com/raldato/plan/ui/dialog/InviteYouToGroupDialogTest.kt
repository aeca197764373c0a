package com.raldato.plan.ui.dialog

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.raldato.plan.R
import com.raldato.plan.await
import com.raldato.plan.data.Repository
import com.raldato.plan.lastToast
import com.raldato.plan.server
import com.raldato.plan.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An invite link to a team that was deleted meanwhile closes its dialog with a notice, and nothing is joined. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InviteYouToGroupDialogTest {

    @Test
    fun inviteToADeletedTeamClosesWithANotice() {
        val owner = signIn("13800000916")
        Repository.get().createOrUpdateTeam("Gone club", null, null).blockingFirst()
        val gid = server.store().groups.keys.single()
        Repository.get().deleteGroup(gid).blockingFirst()

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var dismissed = false
        var joined = false
        InviteYouToGroupDialog(gid, owner, { dismissed = true }, { joined = true }).show(activity.supportFragmentManager, "invite")
        await("dialog closed") { dismissed }
        assertEquals(activity.getString(R.string.plan_not_exist), lastToast())
        assertFalse(joined)
    }
}
