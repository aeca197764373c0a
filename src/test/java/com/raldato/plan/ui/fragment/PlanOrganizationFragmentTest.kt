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
import com.raldato.plan.data.Repository
import com.raldato.plan.loadHomeState
import com.raldato.plan.server
import com.raldato.plan.signIn
import com.raldato.plan.startedBy
import com.raldato.plan.ui.activity.CreatePlanActivity
import com.raldato.plan.ui.activity.MainActivity
import com.raldato.plan.ui.activity.TeamCreateActivity
import com.raldato.plan.ui.activity.TeamEditNickActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A team made in TeamCreateActivity, then its plan made from the team's "new plan" tile, both shown in the team tab. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlanOrganizationFragmentTest {

    private fun orgFragment(fm: androidx.fragment.app.FragmentManager): PlanOrganizationFragment? =
        fm.fragments.firstNotNullOfOrNull { it as? PlanOrganizationFragment ?: orgFragment(it.childFragmentManager) }

    @Test
    fun createdTeamShowsInTheTeamTabWithItsPlan() {
        val uid = signIn("13800000910")
        loadHomeState()
        Repository.get().updateSettingSync("show_guide", "yes") // the guide was seen before
        val create = Robolectric.buildActivity(TeamCreateActivity::class.java, startedBy { TeamCreateActivity.start(it) }).setup().get()
        create.findViewById<View>(R.id.click_area).performClick()
        val nick = shadowOf(create).nextStartedActivityForResult
        shadowOf(create).receiveResult(nick.intent, Activity.RESULT_OK, Intent().putExtra(TeamEditNickActivity.keyName, "晨跑团"))
        create.findViewById<View>(R.id.fl_create_custom).performClick()
        await("team created") { create.isFinishing }
        val gid = server.store().groups.values.single { it["title"].asString == "晨跑团" }["gid"].asString
        val mainIntent = shadowOf(create).nextStartedActivity
        assertEquals(MainActivity::class.java.name, mainIntent.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
        await("team tab") { orgFragment(main.supportFragmentManager)?.view?.let { texts(it).contains("晨跑团") } == true }
        val org = orgFragment(main.supportFragmentManager)!!
        val newPlanTile = org.requireView().findViewById<RecyclerView>(R.id.rv_plan_today).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView
        newPlanTile.performClick()
        val asked = shadowOf(main).nextStartedActivityForResult
        val plan = Robolectric.buildActivity(CreatePlanActivity::class.java, asked.intent).setup().get()
        plan.findViewById<EditText>(R.id.et_name).setText("Team run")
        plan.findViewById<View>(R.id.tv_finish).performClick()
        await("plan created") { plan.isFinishing }
        assertEquals(gid, server.store().plans.values.single { it["creatorId"].asString == uid }["groupid"].asString)
        await("plan in team tab") { texts(org.requireView()).contains("Team run") }
    }
}
