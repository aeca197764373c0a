/*
 * Exercises InviteYouToPlanDialog with two signed-in users and the fake server. In the first case
 * the owner copies the plan's id from the detail screen's option sheet. The second user's home
 * screen then shows the invite naming the plan, and joining records the member on the server,
 * removes the dialog and starts a PlanDetailActivity for that plan. In the second case the plan id
 * was never uploaded, and the dialog closes itself with a plan-not-exist toast.
 */
package com.raldato.plan.ui.dialog

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.raldato.plan.R
import com.raldato.plan.await
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.frames
import com.raldato.plan.idleMain
import com.raldato.plan.lastStarted
import com.raldato.plan.lastToast
import com.raldato.plan.loadHomeState
import com.raldato.plan.openDetail
import com.raldato.plan.server
import com.raldato.plan.signIn
import com.raldato.plan.ui.activity.MainActivity
import com.raldato.plan.ui.activity.PlanDetailActivity
import com.raldato.plan.ui.fragment.HomeFragment
import com.raldato.plan.utils.PlanCreator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A plan invite: the copied link names the plan to a second user and joining opens it filled; a plan the server lacks closes the dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InviteYouToPlanDialogTest {

    @Test
    fun inviteeJoiningByTheCopiedLinkOpensThePlan() {
        val owner = signIn("13800000931")
        loadHomeState()
        Repository.get().updateSettingSync("show_guide", "yes")
        val plan = PlanInfo().apply { planId = PlanCreator.generateId(owner, System.currentTimeMillis()); creatorId = owner; title = "Laps"; type = 2; assetId = "1"; frequency = 127 }
        // The plan goes both to the server, which the invitee's join needs, and to the local
        // store.
        Repository.get().uploadPlan(plan).blockingFirst()
        Repository.get().insertPlan(plan)
        val detail = openDetail(plan)
        await("plan detail") { detail.viewModel.planDetailLd().value != null }
        detail.findViewById<View>(R.id.iv_more).performClick()
        idleMain()
        (detail.supportFragmentManager.findFragmentByTag("PlanOptionSheetDialog") as DialogFragment).requireView().findViewById<View>(R.id.tv_copy_id).performClick()

        val member = signIn("13800000932")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This is a lambda so HomeFragment is looked up again on each check, since it may not be
        // attached yet when the first check runs.
        val home = { main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().singleOrNull() }
        await("home") { home()?.isResumed == true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the clipboard is read a second after resuming
        // The dialog is found under the home fragment's child manager with the tag tag_invite_you,
        // not under the activity's manager.
        val invite = home()!!.childFragmentManager.findFragmentByTag("tag_invite_you") as InviteYouToPlanDialog
        // endsWith leaves room for whatever text comes ahead of the plan's name; only the part
        // naming Laps is checked.
        await("plan named") { invite.requireView().findViewById<TextView>(R.id.tv_title).text.endsWith("邀请你加入计划【Laps】") }
        invite.requireView().findViewById<View>(R.id.tv_get).performClick()
        // The server's member record and the dialog's removal are awaited together, so the join
        // has finished before lastStarted is read.
        await("joined") { server.store().planMembers[plan.planId]!!.containsKey(member) && !invite.isAdded }
        val joined = Robolectric.buildActivity(PlanDetailActivity::class.java, lastStarted()).setup().get()
        await("joined plan shown") { joined.viewModel.planDetailLd().value != null }
        frames()
        // The detail screen must load the joined plan itself, checked by id as well as by its
        // shown title.
        assertEquals(plan.planId, joined.viewModel.planDetailLd().value!!.planId)
        assertEquals("Laps", joined.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun inviteToAPlanTheServerDoesNotHoldClosesWithANotice() {
        val owner = signIn("13800000933")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var dismissed = false
        // The plan id is built from time 1 and never uploaded, so the server holds no such plan.
        InviteYouToPlanDialog(PlanCreator.generateId(owner, 1L), owner, 0) { dismissed = true }.show(activity.supportFragmentManager, "invite")
        await("dialog closed") { dismissed }
        assertEquals(activity.getString(R.string.plan_not_exist), lastToast())
    }
}
