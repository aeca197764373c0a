/*
 * Covers InviteYouToGroupDialog against the fake server, whose store is read directly for group
 * ids and members. In the first case the team is deleted before the dialog opens. The dialog must
 * then call its dismiss callback and show a toast, and its join callback must not run. In the
 * second case every io-scheduler task is held in a list, so the join request can run while the
 * team's own load is still held. The join must still reach the server and close the dialog.
 */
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

/** An invite link to a team that was deleted meanwhile closes its dialog with a notice, and nothing is joined. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InviteYouToGroupDialogTest {

    @Test
    fun inviteToADeletedTeamClosesWithANotice() {
        val owner = signIn("13800000916")
        Repository.get().createOrUpdateTeam("Gone club", null, null).blockingFirst()
        // single() relies on this being the only group in the store; the second test instead takes
        // the difference from the keys it saw before creating its team.
        val gid = server.store().groups.keys.single()
        Repository.get().deleteGroup(gid).blockingFirst()

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var dismissed = false
        var joined = false
        // The two lambdas are the dismiss and join callbacks; plain flags record them so the test
        // can wait on them.
        InviteYouToGroupDialog(gid, owner, { dismissed = true }, { joined = true }).show(activity.supportFragmentManager, "invite")
        await("dialog closed") { dismissed }
        assertEquals(activity.getString(R.string.plan_not_exist), lastToast())
        assertFalse(joined)
    }

    @Test
    fun joinTappedBeforeTheTeamHasLoadedStillJoins() {
        signIn("13800003100")
        val before = server.store().groups.keys.toSet()
        Repository.get().createOrUpdateTeam("Early club", null, null).blockingFirst()
        val gid = (server.store().groups.keys - before).single()
        val member = signIn("13800003101")

        // the io work is held, so the join's answer comes before the team's detail
        val held = mutableListOf<Runnable>()
        // Each Runnable given to the io scheduler is only stored, so no io work runs until the
        // test starts it on a thread of its own.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { synchronized(held) { held.add(it) } } }
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            var dismissed = false
            var joined = false
            InviteYouToGroupDialog(gid, null, { dismissed = true }, { joined = true }).show(activity.supportFragmentManager, "invite")
            // Counting the held tasks fixes their order: index 0 is the team load and index 1 is
            // the join the tap below asks for.
            await("team load asked") { synchronized(held) { held.size == 1 } }
            activity.supportFragmentManager.findFragmentByTag("invite")!!.requireView().findViewById<android.view.View>(R.id.tv_get).performClick()
            await("join asked") { synchronized(held) { held.size == 2 } }
            // Only the join is run, while the team load stays held at index 0, so the join's
            // answer comes back first.
            Thread(held.removeAt(1)).start()
            await("dialog closed") { dismissed }
            assertTrue(joined)
            // groupMembers is keyed by group id and then by member uid.
            assertTrue(server.store().groupMembers[gid]!!.containsKey(member))
        } finally {
            // Resetting the handler in finally puts the real io scheduler back for later tests,
            // even when an await fails.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
    }
}
