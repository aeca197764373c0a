/*
 * Tests the plan detail and plan records screens across four scenarios. The first is a clock-in
 * started from the detail, with a like and a comment added and then removed. The second is a
 * make-up clock-in picked on the plan calendar. The last two check the per-day record list, both
 * for the plan's creator and for a supervisor viewing a plan another user joined. row and shown
 * read what is on screen, filtered to PlanClockDetailView rows, and pickDay drives the date wheel
 * dialog. Dialog fragments are found by tag after idleMain lets them attach, and results are
 * checked on the fake server's store as well as in the local database.
 */
package com.raldato.plan.ui.activity

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.await
import com.raldato.plan.clockInFrom
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanInfoAttributes
import com.raldato.plan.data.bean.RecordAttributes
import com.raldato.plan.idleMain
import com.raldato.plan.loadHomeState
import com.raldato.plan.openDetail
import com.raldato.plan.server
import com.raldato.plan.signIn
import com.raldato.plan.startedBy
import com.raldato.plan.ui.widget.PlanCalendarView
import com.raldato.plan.ui.widget.PlanClockDetailView
import com.haibin.calendarview.Calendar
import com.effective.android.base.util.DateUtils
import com.effective.android.base.view.wheelview.WheelDecreaseView
import com.google.android.material.tabs.TabLayout
import com.raldato.plan.utils.PlanCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The plan home: a clock-in started from it shows in its record list, and likes and comments show on that record and are stored with it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h2000dp")
class PlanDetailActivityTest {

    /**
     * Scrolls to the last item so that a record added at the end is laid out, then returns the row
     * with the given text. It returns null while no such row is attached.
     */
    private fun row(detail: Activity, text: String): PlanClockDetailView? {
        val rv = detail.findViewById<RecyclerView>(R.id.rv_list)
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        idleMain()
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filterIsInstance<PlanClockDetailView>()
            .firstOrNull { it.findViewById<TextView>(R.id.tv_content).text.toString() == text }
    }

    @Test
    fun clockInFromTheDetailShowsInItsRecordsWithLikeAndComment() {
        val uid = signIn("13800000071")
        loadHomeState()
        val repo = Repository.get()
        // recordUpload sends the record to the server, where the like and the comment are checked
        // below. The plan is uploaded before it is stored locally.
        val plan = PlanInfo().apply { planId = PlanCreator.generateId(uid, System.currentTimeMillis()); creatorId = uid; title = "Swim"; attributes = PlanInfoAttributes().apply { recordUpload = true }; frequency = 127 }
        assertEquals(0, repo.uploadPlan(plan).blockingFirst().errorCode)
        repo.insertPlan(plan)

        val detail = Robolectric.buildActivity(PlanDetailActivity::class.java, startedBy { PlanDetailActivity.start(it, plan) }).setup().get()
        // The clock-in is started only after the view model has published the plan detail.
        await("plan detail") { detail.viewModel.planDetailLd().value != null }
        clockInFrom(detail, "swam 1 km")
        await("record shown") { row(detail, "swam 1 km") != null }

        row(detail, "swam 1 km")!!.findViewById<View>(R.id.fl_like).performClick()
        await("like shown") { row(detail, "swam 1 km")!!.findViewById<TextView>(R.id.tv_like).text == "1" }
        // The comment button opens an input dialog. Sending from it should make the row's comment
        // list visible with one item.
        row(detail, "swam 1 km")!!.findViewById<View>(R.id.tv_comment).performClick()
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.et_content).setText("well done")
        input.findViewById<View>(R.id.tv_send).performClick()
        await("comment shown") {
            val comments = row(detail, "swam 1 km")!!.findViewById<RecyclerView>(R.id.recycler_view_comment)
            comments.visibility == View.VISIBLE && comments.adapter?.itemCount == 1
        }
        // The same server object is read again after the unlike and the delete below, where both
        // its zan and ping arrays must be empty.
        val onServer = server.store().records.values.single { it["plan_id"].asString == plan.planId }
        assertEquals(uid, onServer.getAsJsonArray("zan").single().asJsonObject["user_id"].asString)
        assertEquals("well done", onServer.getAsJsonArray("ping").single().asJsonObject["clockin_ping"].asString)
        // Returns the counts of likes and comments on the local copy of the record, as a pair.
        fun stored() = repo.loadMyPlanRecords(plan.planId!!).blockingFirst().single().run { zan!!.size to ping!!.size }
        assertEquals(1 to 1, stored())

        // A second click on the like button toggles the like off.
        row(detail, "swam 1 km")!!.findViewById<View>(R.id.fl_like).performClick()
        await("unlike shown") { row(detail, "swam 1 km")!!.findViewById<TextView>(R.id.tv_like).text == "0" }
        // Clicking the comment opens the comment_option dialog fragment. Its delete removes the
        // comment, and the list is hidden once it is empty.
        row(detail, "swam 1 km")!!.findViewById<RecyclerView>(R.id.recycler_view_comment).getChildAt(0).performClick()
        idleMain()
        (detail.supportFragmentManager.findFragmentByTag("comment_option") as DialogFragment).requireView().findViewById<View>(R.id.tv_delete).performClick()
        await("comment removed") { row(detail, "swam 1 km")!!.findViewById<View>(R.id.recycler_view_comment).visibility == View.GONE }
        assertEquals(0, onServer.getAsJsonArray("zan").size() + onServer.getAsJsonArray("ping").size())
        assertEquals(0 to 0, stored())
    }

    @Test
    fun makeUpClockPickedOnThePlanCalendarStoresTheRecordOnThatDay() {
        val uid = signIn("13800000074")
        loadHomeState()
        val now = System.currentTimeMillis()
        val plan = PlanInfo().apply { planId = PlanCreator.generateId(uid, now); creatorId = uid; title = "Read"; createTime = now; updateTime = now; frequency = 127 }
        Repository.get().insertPlan(plan)
        val detail = Robolectric.buildActivity(PlanDetailActivity::class.java, startedBy { PlanDetailActivity.start(it, plan) }).setup().get()
        await("plan detail") { detail.viewModel.planDetailLd().value != null }

        // The date is three days back. Calendar fields 1, 2 and 5 are YEAR, MONTH and
        // DAY_OF_MONTH, and the calendar library's month is 1-based, hence the +1.
        val past = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DAY_OF_MONTH, -3) }
        val day = Calendar().apply { year = past[1]; month = past[2] + 1; this.day = past[5] }
        // The calendar's day listener is invoked directly, as a tap on that day would, which shows
        // the options dialog.
        detail.findViewById<PlanCalendarView>(R.id.plan_calendar).clickDayListener!!(day)
        idleMain()
        val options = (detail.supportFragmentManager.findFragmentByTag("tag_click_plan_calendar") as DialogFragment).requireView()
        options.findViewById<ViewGroup>(R.id.layout_option).children.filterIsInstance<TextView>()
            .single { it.text == detail.getString(R.string.plan_detail_fix_clock) }.performClick()
        // The make-up option opens a time dialog, found by tag once idleMain lets it attach. Its
        // done button starts PlanCheckActivity for a result.
        idleMain()
        (detail.supportFragmentManager.findFragmentByTag("PickNormalTimeDialog") as DialogFragment).requireView().findViewById<View>(R.id.tv_done).performClick()
        val asked = shadowOf(detail).nextStartedActivityForResult
        val check = Robolectric.buildActivity(PlanCheckActivity::class.java, asked.intent).setup().get()
        check.findViewById<View>(R.id.btn_clock).performClick()
        await("clock-in done") { check.isFinishing }

        val record = Repository.get().loadMyPlanRecords(plan.planId!!).blockingFirst().single()
        // The expected clock-in date is local midnight of that day, with milliseconds dropped by
        // the /1000*1000 truncation.
        past.set(past[1], past[2], past[5], 0, 0, 0)
        assertEquals(past.timeInMillis / 1000 * 1000, record.clockInDate)
        // The record's createTime must equal the extra_time the check screen was started with.
        assertEquals(asked.intent.getLongExtra("extra_time", 0), record.createTime)
    }

    /**
     * Returns the texts of the visible record rows as a set, or an empty set while the list is not
     * VISIBLE. idleMain first lets pending updates land.
     */
    private fun shown(records: PlanRecordsActivity): Set<String> {
        idleMain()
        val rv = records.findViewById<RecyclerView>(R.id.recycler_view)
        return if (rv.visibility != View.VISIBLE) emptySet() else (0 until rv.childCount).map { rv.getChildAt(it) }
            .filterIsInstance<PlanClockDetailView>().map { it.findViewById<TextView>(R.id.tv_content).text.toString() }.toSet()
    }

    /**
     * Opens the date dialog and sets its year, month and day wheels by their text, with the month
     * made 1-based by the +1. Then it presses done.
     */
    private fun pickDay(records: PlanRecordsActivity, day: java.util.Calendar) {
        records.findViewById<View>(R.id.layout_date).performClick()
        idleMain()
        val picker = (records.supportFragmentManager.findFragmentByTag("PickDateDialog") as DialogFragment).requireView()
        listOf(R.id.wv_year to day[1], R.id.wv_month to day[2] + 1, R.id.wv_day to day[5])
            .forEach { (wheel, value) -> picker.findViewById<WheelDecreaseView>(wheel).setCurrentIndex(value.toString()) }
        picker.findViewById<View>(R.id.tv_done).performClick()
    }

    @Test
    fun recordsByDayShowOnlyThePickedDayAlsoAfterSwitchingDaysAndADeletion() {
        val uid = signIn("13800000077")
        loadHomeState()
        val repo = Repository.get()
        val plan = PlanInfo().apply { planId = PlanCreator.generateId(uid, System.currentTimeMillis()); creatorId = uid; title = "Walk"; frequency = 127 }
        assertEquals(0, repo.uploadPlan(plan).blockingFirst().errorCode)
        repo.insertPlan(plan)
        val today = java.util.Calendar.getInstance()
        val yesterday = (today.clone() as java.util.Calendar).apply { add(java.util.Calendar.DAY_OF_MONTH, -1) }
        // Today's and yesterday's records are built with savePlanRecord for their yyyy-MM-dd
        // dates. The insert below adds yesterday's record plus twenty copies with ids suffixed -0
        // to -19, 21 in all for that day.
        val (walked, busy) = listOf("walked today" to today, "walked yesterday" to yesterday).map { (text, day) ->
            repo.savePlanRecord(plan.planId!!, RecordAttributes().apply { content = text }, DateUtils.formatDate(day.time, "yyyy-MM-dd")).blockingFirst().first!!
        }
        // yesterday is busy, so its list loads last
        repo.insertRecords(listOf(walked) + (0..19).map { n -> busy.clone().apply { recordId += "-$n" } })
        val records = Robolectric.buildActivity(PlanRecordsActivity::class.java, startedBy { PlanRecordsActivity.start(it, plan) }).setup().get()
        // Tab 0 shows every record. Each text appears once because shown() collects into a set,
        // even though yesterday has 21 rows.
        await("all records") { shown(records) == setOf("walked today", "walked yesterday") }

        // Tab 1 lists one day at a time, starting with today. Switching to yesterday and back must
        // show only the picked day, even while yesterday's heavier list loads.
        records.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        await("today's record") { shown(records) == setOf("walked today") }
        pickDay(records, yesterday)
        await("yesterday's record") { shown(records) == setOf("walked yesterday") }
        pickDay(records, today)
        await("today's record again") { shown(records) == setOf("walked today") }

        val rv = records.findViewById<RecyclerView>(R.id.recycler_view)
        (0 until rv.childCount).map { rv.getChildAt(it) }.single { it is PlanClockDetailView }.performLongClick()
        idleMain()
        (records.supportFragmentManager.findFragmentByTag("SimpleOptionSheet") as DialogFragment).requireView().findViewById<ViewGroup>(R.id.layout_option)
            .children.filterIsInstance<TextView>().single { it.text == records.getString(R.string.delete) }.performClick()
        // This confirms the delete raised from the long-press option sheet. The local record is
        // then marked with state 1.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_right).performClick()
        await("deleted") { repo.loadRecordById(walked.recordId!!)?.state == 1 }
        // Twenty short pauses with idleMain give any late load time to arrive. Today's list must
        // still be empty afterwards.
        repeat(20) { Thread.sleep(10); idleMain() }
        assertTrue(shown(records).isEmpty())
    }

    @Test
    fun superviseRecordsByDayShowThePickedDayAlsoAfterALike() {
        // One user creates a type-1 plan, and a second user joins it and clocks in 0, 1 and 3 days
        // back. The first user then signs in again and opens the detail.
        val supervisor = signIn("13800002300")
        loadHomeState()
        val plan = PlanInfo().apply { planId = PlanCreator.generateId(supervisor, System.currentTimeMillis()); creatorId = supervisor; title = "Piano"; type = 1; frequency = 127 }
        assertEquals(0, Repository.get().uploadPlan(plan).blockingFirst().errorCode)
        signIn("13800002301")
        assertTrue(Repository.get().joinPlan(plan.planId!!).blockingFirst().isSuccess)
        val (_, oneAgo, threeAgo) = listOf(0, 1, 3).map { n ->
            java.util.Calendar.getInstance().apply { add(java.util.Calendar.DAY_OF_MONTH, -n) }.also {
                Repository.get().savePlanRecord(plan.planId!!, RecordAttributes().apply { content = "played $n days ago" }, DateUtils.formatDate(it.time, "yyyy-MM-dd")).blockingFirst()
            }
        }
        server.store().smsSent.remove("13800002300") // else signIn would send the first login's spent code
        signIn("13800002300")
        val detail = openDetail(plan)
        // This is the calendar library's day for one day ago. The await requires it to be among
        // the marked days before it is picked.
        val day = Calendar().apply { year = oneAgo[1]; month = oneAgo[2] + 1; this.day = oneAgo[5] }
        await("days marked") { detail.findViewById<com.haibin.calendarview.CalendarView>(R.id.calendar_view).multiSelectCalendars.contains(day) }
        // the day 1 day ago is busy, so its list loads last
        val busy = Repository.get().loadRecords(plan.planId!!, DateUtils.formatDate(oneAgo.time, "yyyy-MM-dd")).blockingFirst().single()
        // Twenty copies of that day's record, with suffixed ids, make its load heavier than the
        // other days' loads.
        Repository.get().insertRecords((0..19).map { n -> busy.clone().apply { recordId += "-$n" } })
        // Choosing "see the record of the day" starts PlanRecordsActivity, whose intent is
        // replayed into a real activity that should open on that day.
        detail.findViewById<PlanCalendarView>(R.id.plan_calendar).clickDayListener!!(day)
        idleMain()
        (detail.supportFragmentManager.findFragmentByTag("tag_click_plan_calendar") as DialogFragment).requireView().findViewById<ViewGroup>(R.id.layout_option)
            .children.filterIsInstance<TextView>().single { it.text == detail.getString(R.string.plan_detail_see_record_of_the_day) }.performClick()
        val records = Robolectric.buildActivity(PlanRecordsActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        await("that day's record") { shown(records) == setOf("played 1 days ago") }
        val tabs = records.findViewById<TabLayout>(R.id.tabLayout)
        // Switching to all records and back to the by-day tab, then picking three days ago, must
        // show only that day.
        tabs.getTabAt(0)!!.select()
        await("all records") { "played 0 days ago" in shown(records) }
        tabs.getTabAt(1)!!.select()
        pickDay(records, threeAgo)
        await("the picked day's record") { shown(records) == setOf("played 3 days ago") }

        val rv = records.findViewById<RecyclerView>(R.id.recycler_view)
        (0 until rv.childCount).map { rv.getChildAt(it) }.single { it is PlanClockDetailView }.findViewById<View>(R.id.fl_like).performClick()
        // The like on the three-days-ago record must reach the local database. After extra idle
        // passes, the list must still hold only that day's record.
        await("like stored") { Repository.get().loadRecords(plan.planId!!).blockingFirst().any { it.zan?.size == 1 } }
        repeat(20) { Thread.sleep(10); idleMain() }
        assertEquals(setOf("played 3 days ago"), shown(records))
    }
}
