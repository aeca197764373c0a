/*
 * Runs a team's life end to end under Robolectric. A signed-in user creates a team through
 * TeamCreateActivity, and the MainActivity it launches shows the team in PlanOrganizationFragment.
 * A plan is then created from the team's first tile, and a clock-in on that plan is checked
 * against the fake server's member points. State passes through the shared fake server store and
 * the Repository, so the steps must run in this order: sign in and load home state, create the
 * team before reading its gid, and create the plan before loading it for the detail screen.
 */
package com.raldato.plan.ui.fragment

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.texts
import com.raldato.plan.R
import com.raldato.plan.await
import com.raldato.plan.clockInFrom
import com.raldato.plan.data.Repository
import com.raldato.plan.loadHomeState
import com.raldato.plan.server
import com.raldato.plan.signIn
import com.raldato.plan.startedBy
import com.raldato.plan.ui.activity.CreatePlanActivity
import com.raldato.plan.ui.activity.MainActivity
import com.raldato.plan.ui.activity.PlanDetailActivity
import com.raldato.plan.ui.activity.TeamCreateActivity
import com.raldato.plan.ui.activity.TeamEditNickActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A team made in TeamCreateActivity, then its plan made from the team's "new plan" tile with 3 points per clock-in, both shown in the team tab; a clock-in on it earns the 3 points. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlanOrganizationFragmentTest {

    /**
     * Searches depth-first through the fragments. Each fragment is returned if it is a
     * PlanOrganizationFragment; otherwise its child fragments are searched, so the tab is found
     * however deeply it is nested. Returns null while no fragment matches, which the awaits below
     * keep polling through.
     */
    private fun orgFragment(fm: androidx.fragment.app.FragmentManager): PlanOrganizationFragment? =
        fm.fragments.firstNotNullOfOrNull { it as? PlanOrganizationFragment ?: orgFragment(it.childFragmentManager) }

    @Test
    fun createdTeamShowsInTheTeamTabWithItsPlanWhoseClockInEarnsItsPoints() {
        val uid = signIn("13800000910")
        loadHomeState()
        Repository.get().updateSettingSync("show_guide", "yes") // the guide was seen before
        Repository.get().updateSettingSync("headwear_dialog", "yes") // and the first clock-in's headwear given
        val create = Robolectric.buildActivity(TeamCreateActivity::class.java, startedBy { TeamCreateActivity.start(it) }).setup().get()
        // Clicking the name area asks TeamEditNickActivity for a result. The test takes that
        // pending request and answers it with RESULT_OK and the team name, as the nickname screen
        // would.
        create.findViewById<View>(R.id.click_area).performClick()
        val nick = shadowOf(create).nextStartedActivityForResult
        shadowOf(create).receiveResult(nick.intent, Activity.RESULT_OK, Intent().putExtra(TeamEditNickActivity.keyName, "晨跑团"))
        // The name result is delivered before the create button is pressed, so the create request
        // carries the title that the server lookup below matches on.
        create.findViewById<View>(R.id.fl_create_custom).performClick()
        await("team created") { create.isFinishing }
        // single() fails unless exactly one group on the fake server has this title.
        val gid = server.store().groups.values.single { it["title"].asString == "晨跑团" }["gid"].asString
        // Finishing the create screen starts MainActivity, and that same intent is reused to build
        // the main screen.
        val mainIntent = shadowOf(create).nextStartedActivity
        assertEquals(MainActivity::class.java.name, mainIntent.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
        // The team tab loads asynchronously, so this polls until the fragment exists, has a view,
        // and its text includes the new team's name.
        await("team tab") { orgFragment(main.supportFragmentManager)?.view?.let { texts(it).contains("晨跑团") } == true }
        val org = orgFragment(main.supportFragmentManager)!!
        // The tile is nested: it is the first item of the RecyclerView inside the first item of
        // rv_plan_today. Either lookup returning null throws.
        val newPlanTile = org.requireView().findViewById<RecyclerView>(R.id.rv_plan_today).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView
        newPlanTile.performClick()
        // The plan screen is built from the tile's own result request, so the plan is tied to the
        // team, as the groupid assert below confirms.
        val asked = shadowOf(main).nextStartedActivityForResult
        val plan = Robolectric.buildActivity(CreatePlanActivity::class.java, asked.intent).setup().get()
        plan.findViewById<EditText>(R.id.et_name).setText("Team run")
        // findViewsWithText collects every view under the points control whose text contains "+",
        // and single() requires exactly one such button.
        val plus = ArrayList<View>().apply { plan.findViewById<View>(R.id.plan_accumulate_point).findViewsWithText(this, "+", View.FIND_VIEWS_WITH_TEXT) }.single()
        // Two presses reach 3 only from a starting value of 1, which the banner and points asserts
        // below depend on.
        repeat(2) { plus.performClick() } // 3 points per clock-in
        plan.findViewById<View>(R.id.tv_finish).performClick()
        await("plan created") { plan.isFinishing }
        // The plan is found by creator rather than title; single() also asserts this user has just
        // one plan on the server.
        val planId = server.store().plans.values.single { it["creatorId"].asString == uid }["planId"].asString
        assertEquals(gid, server.store().plans[planId]!!["groupid"].asString)
        await("plan in team tab") { texts(org.requireView()).contains("Team run") }

        // The detail screen gets the plan as the Repository stored it, so this must come after the
        // create flow has saved it.
        val detail = Robolectric.buildActivity(PlanDetailActivity::class.java, startedBy { PlanDetailActivity.start(it, Repository.get().loadPlanSync(planId)) }).setup().get()
        await("plan detail") { detail.viewModel.planDetailLd().value != null }
        clockInFrom(detail, "5 km")
        // The banner shows the 3 points chosen above; the assert after it checks that the server
        // credited the same 3 to this member of this team.
        await("result banner") { texts(detail.findViewById(android.R.id.content)).contains("积分 +3") }
        assertEquals(3, server.store().groupMembers[gid]!![uid]!!["accumulate_points"].asInt)
    }
}
