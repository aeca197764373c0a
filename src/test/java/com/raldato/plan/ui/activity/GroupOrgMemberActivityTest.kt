/*
 * Runs two team scenarios through real screens with the shared server and signIn helpers. In the
 * first, the owner creates a team and a team plan and copies the invite. A second user signs in;
 * MainActivity reads the clipboard and offers InviteYouToGroupDialog. That user joins, clocks in
 * and reaches the plan's record list. The owner signs in again, sees the member and the clock-in,
 * and removes the member. The second test copies the owner's export link and fetches it.
 */
package com.raldato.plan.ui.activity

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.texts
import com.raldato.plan.R
import com.raldato.plan.await
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.team.GroupInfo
import com.raldato.plan.frames
import com.raldato.plan.idleMain
import com.raldato.plan.lastStarted
import com.raldato.plan.loadHomeState
import com.raldato.plan.server
import com.raldato.plan.signIn
import com.raldato.plan.startedBy
import com.raldato.plan.ui.dialog.InviteYouToGroupDialog
import com.raldato.plan.ui.fragment.HomeFragment
import com.raldato.plan.ui.fragment.PlanOrganizationFragment
import com.raldato.plan.ui.widget.PlanStatisticsView
import com.raldato.plan.utils.ClipboardUtils
import com.raldato.plan.utils.PlanCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration

/** A second user joins a team through the copied invite link, clocks in, shows to the owner and is removed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GroupOrgMemberActivityTest {

    /**
     * Searches depth first, going into each fragment's child manager, and returns the first
     * DialogFragment of the given type, or null when none is attached.
     */
    private fun dialog(fm: FragmentManager, type: Class<*> = DialogFragment::class.java): DialogFragment? =
        fm.fragments.firstNotNullOfOrNull { (it as? DialogFragment)?.takeIf(type::isInstance) ?: dialog(it.childFragmentManager, type) }

    /** Taps the row of the option sheet that reads [label]. */
    private fun option(activity: FragmentActivity, label: Int) {
        // Idles the main looper first so that a sheet a click has just requested is attached.
        idleMain()
        // Takes the first dialog found. single then throws unless exactly one row reads the label.
        val sheet = dialog(activity.supportFragmentManager)!!.requireView().findViewById<ViewGroup>(R.id.layout_option)
        (0 until sheet.childCount).map { sheet.getChildAt(it) as TextView }.single { it.text == activity.getString(label) }.performClick()
    }

    /**
     * single throws unless exactly one server group has this title.
     */
    private fun gid(title: String) = server.store().groups.values.single { it["title"].asString == title }["gid"].asString

    /**
     * Builds the members screen from the intent GroupOrgMemberActivity.start produces for the
     * group.
     */
    private fun members(group: GroupInfo) =
        Robolectric.buildActivity(GroupOrgMemberActivity::class.java, startedBy { GroupOrgMemberActivity.start(it, group) }).setup().get()

    @Test
    fun memberJoinedByInviteLinkShowsWithTheirClockInAndIsRemoved() {
        val owner = signIn("13800000911")
        loadHomeState()
        Repository.get().updateSettingSync("show_guide", "yes")
        Repository.get().createOrUpdateTeam("Swim club", null, null).blockingFirst()
        val group = Repository.get().getGroupDetail(gid("Swim club")).blockingFirst()!!
        // groupOrgId ties the plan to the team. Uploading it puts it on the server, from where the
        // member's sync receives it after joining.
        val plan = PlanInfo().apply { planId = PlanCreator.generateId(owner, System.currentTimeMillis()); creatorId = owner; title = "Laps"; type = 3; assetId = "1"; groupOrgId = group.gid }
        Repository.get().uploadPlan(plan).blockingFirst()
        val ownerView = members(group)
        assertEquals("团队成员", ownerView.findViewById<TextView>(R.id.tv_title).text.toString())
        ownerView.findViewById<View>(R.id.iv_more).performClick()
        // Puts the team's invite onto the clipboard, which the member's MainActivity reads below.
        option(ownerView, R.string.copy_group_id)

        val member = signIn("13800000912")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        await("home") { main.supportFragmentManager.fragments.any { it is HomeFragment && it.isResumed } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the clipboard is read a second after resuming
        val invite = dialog(main.supportFragmentManager, InviteYouToGroupDialog::class.java)!!
        await("group loaded") { texts(invite.requireView()).any { it.contains("Swim club") } }
        invite.requireView().findViewById<View>(R.id.tv_get).performClick()
        // Joining counts as done only when the server lists the member and the team plan has
        // reached the member's local database.
        await("joined") { server.store().groupMembers[group.gid]!!.containsKey(member) && Repository.get().loadPlanSync(plan.planId!!) != null }
        val check = Robolectric.buildActivity(PlanCheckActivity::class.java, startedBy { PlanCheckActivity.start(it, Repository.get().loadPlanSync(plan.planId!!)!!) }).setup().get()
        check.findViewById<EditText>(R.id.et_content).setText("20 laps")
        check.findViewById<View>(R.id.btn_clock).performClick()
        // The clock-in screen finishes once the record is saved.
        await("clock-in") { check.isFinishing }
        // the team plan, opened from B's team tab, lists who clocked in on a date
        val tabs = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().planFragment.childFragmentManager
        val found = ArrayList<View>()
        await("plan on the team tab") {
            // Each pass runs pending frames and lays the team tab's list out by hand at 1080 by
            // 1920. Without a size the list binds no rows for findViewsWithText to find.
            frames()
            val teamTab = tabs.fragments.filterIsInstance<PlanOrganizationFragment>().singleOrNull()?.view?.findViewById<RecyclerView>(R.id.rv_plan_today)
            teamTab?.run { measure(0, 0); layout(0, 0, 1080, 1920); findViewsWithText(found, "Laps", View.FIND_VIEWS_WITH_TEXT) }
            found.isNotEmpty()
        }
        var tile = found.first()
        // Climbs from the matched text to the list's direct child, the item view that takes the
        // click.
        while (tile.parent !is RecyclerView) tile = tile.parent as View
        tile.performClick()
        val detail = Robolectric.buildActivity(PlanDetailActivity::class.java, lastStarted()).setup().get()
        // The detail screen fills its views asynchronously, so the test waits for tv_total_clock
        // to exist.
        await("statistics") { frames(); detail.findViewById<View>(R.id.tv_total_clock) != null }
        var statistics = detail.findViewById<View>(R.id.tv_total_clock)
        // Climbs from tv_total_clock to the enclosing PlanStatisticsView, whose tv_statistics_data
        // opens the per-user record list.
        while (statistics !is PlanStatisticsView) statistics = statistics.parent as View
        statistics.findViewById<View>(R.id.tv_statistics_data).performClick()
        assertEquals(PlanRecordUserActivity::class.java.name, lastStarted().component!!.className)

        server.store().smsSent.remove("13800000911") // else signIn would send the first login's spent code
        signIn("13800000911")
        val name = server.store().users[member]!!["nickname"].asString
        val list = members(group)
        // Back as owner, the member shows by the nickname the server holds for them.
        await("member listed") { texts(list.findViewById(R.id.listView)).contains(name) }
        val records = Robolectric.buildActivity(AllGroupUserRecordsActivity::class.java, startedBy { AllGroupUserRecordsActivity.start(it, group) }).setup().get()
        // The member's clock-in text shows in the team's all-records screen.
        await("clock-in listed") { texts(records.findViewById(R.id.recycler_view)).contains("20 laps") }

        // Long-pressing the member's row opens the option sheet with the remove entry.
        val rv = list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listView)
        (0 until rv.childCount).map { rv.getChildAt(it) }.single { texts(it).contains(name) }.performLongClick()
        option(list, R.string.remove_members_)
        // The remove needs a confirmation; tv_right is the confirming button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_right).performClick()
        await("member removed") { !texts(rv).contains(name) }
        assertFalse(server.store().groupMembers[group.gid]!!.containsKey(member))
        // Only the member leaves; the owner stays in the team.
        assertTrue(server.store().groupMembers[group.gid]!!.containsKey(owner))
    }

    @Test
    fun exportLinkCopiedForTheOwnerFetchesTheTeamsRecords() {
        val owner = signIn("13800000917")
        loadHomeState()
        Repository.get().updateSettingSync("show_guide", "yes")
        Repository.get().createOrUpdateTeam("Chess club", null, null).blockingFirst()
        val view = members(Repository.get().getGroupDetail(gid("Chess club")).blockingFirst()!!)
        // Waits until the owner's own row is listed before opening the more menu.
        await("own info loaded") { texts(view.findViewById(R.id.listView)).contains(server.store().users[owner]!!["nickname"].asString) }
        view.findViewById<View>(R.id.iv_more).performClick()
        option(view, R.string.export_record_data)
        val export = Robolectric.buildActivity(ExportRecordSettingActivity::class.java, lastStarted()).setup().get()
        export.findViewById<View>(R.id.layout_confirm).performClick()
        // The export link is fetched and copied asynchronously, so the clipboard is polled.
        await("link copied") { ClipboardUtils.getClipBoardText(export)?.isNotEmpty() == true }
        // readText fetches the copied link. The new team has no clock-ins, so the trimmed body
        // must be exactly the header row.
        assertEquals("date,uid,nickname,plan,content", URL(ClipboardUtils.getClipBoardText(export)).readText().trim())
    }
}
