/*
 * Checks what a plan's detail shows after three clock-ins: today and the two days before, where
 * the past two use the calendar's make-up path. planClockedInThreeDays creates the plan and runs
 * PlanCheckActivity once per day, oldest first, waiting each time for the screen to finish. One
 * test reads the detail's totals, today's button and the eight-point line chart on
 * PlanAchieveActivity. The other reads the calendar's marked days, taps yesterday through real
 * touch events and follows the sheet's option to the records list. day() formats the dates both
 * sides compare against, so the expected strings follow the default time zone.
 */
package com.raldato.plan.ui.activity

import android.app.Activity
import android.app.Application
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.raldato.plan.frames
import com.raldato.plan.lastStarted
import com.raldato.plan.openDetail
import com.raldato.plan.R
import com.haibin.calendarview.CalendarView
import com.raldato.plan.await
import com.raldato.plan.idleMain
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.loadHomeState
import com.raldato.plan.signIn
import com.raldato.plan.ui.adapter.PlanRecordAdapter
import com.raldato.plan.ui.widget.PlanStatisticsView
import com.raldato.plan.utils.PlanCreator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Date

/** A plan's statistics, charts and calendar after clock-ins on the last three days. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlanStatisticsTest {

    /**
     * Goes back in whole 86,400,000 ms steps from now. For example, day(2) at 10:00 on the 15th
     * gives the 13th in "yyyy-MM-dd".
     */
    private fun day(back: Int, pattern: String = "yyyy-MM-dd") = SimpleDateFormat(pattern).format(Date(System.currentTimeMillis() - back * 86_400_000L))

    /** A local plan clocked in today and, as the calendar's make-up clock-in starts it, on the two days before. */
    private fun planClockedInThreeDays(phone: String): PlanInfo {
        val uid = signIn(phone)
        loadHomeState()
        val now = System.currentTimeMillis()
        val plan = PlanInfo().apply { planId = PlanCreator.generateId(uid, now); creatorId = uid; title = "Run"; createTime = now; updateTime = now; frequency = 127 }
        Repository.get().insertPlan(plan)
        // Oldest first: the days two back and one back, then today.
        for (back in 2 downTo 0) {
            // A bare Activity is the caller, so the intent built by PlanCheckActivity.start can be
            // taken from its shadow.
            val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
            // Past days pass now as the make-up time and today passes null; the date string names
            // which day the record belongs to.
            PlanCheckActivity.start(caller, plan, day(back), if (back > 0) now else null)
            val check = Robolectric.buildActivity(PlanCheckActivity::class.java, shadowOf(caller).nextStartedActivityForResult.intent).setup().get()
            // The content carries the date, so the records list can later be matched to one
            // particular day.
            check.findViewById<EditText>(R.id.et_content).setText("run ${day(back)}")
            check.findViewById<View>(R.id.btn_clock).performClick()
            // Each clock-in must finish before the next starts, so the three records are stored in
            // date order.
            await("clock-in ${day(back)}") { check.isFinishing }
        }
        return plan
    }

    @Test
    fun statisticsAndChartCountTheThreeDays() {
        val plan = planClockedInThreeDays("13800000810")
        val detail = openDetail(plan)
        // frames() runs on each poll so the statistics view can draw once its data arrives.
        await("statistics shown") { frames(); detail.findViewById<TextView>(R.id.tv_total_clock)?.text == "3" }
        assertEquals("0", detail.findViewById<TextView>(R.id.tv_fail_total_clock).text)
        val monday = LocalDate.now().with(DayOfWeek.MONDAY) // weeks start on Monday unless set
        // Counts only the three clock-in days that fall on or after this week's Monday. On a
        // Tuesday that is 2 (Monday and Tuesday); from Wednesday on it is 3.
        assertEquals("${(0L..2L).count { !LocalDate.now().minusDays(it).isBefore(monday) }}", detail.findViewById<TextView>(R.id.tv_month_total_clock).text)
        val today = detail.findViewById<TextView>(R.id.tv_plan_check)
        // With today clocked in, the button reads clocked_in and is disabled.
        assertEquals(detail.getString(R.string.clocked_in) to false, today.text.toString() to today.isEnabled)

        var statistics = detail.findViewById<View>(R.id.tv_total_clock)
        // Climbs the parents from the total-count text until it reaches the PlanStatisticsView
        // that holds it.
        while (statistics !is PlanStatisticsView) statistics = statistics.parent as View
        statistics.findViewById<View>(R.id.tv_statistics_data).performClick()
        // lastStarted() supplies the intent the click started.
        val achieve = Robolectric.buildActivity(PlanAchieveActivity::class.java, lastStarted()).setup().get()
        val chart = achieve.findViewById<LineChart>(R.id.myClockCountLineChart)
        await("week chart") { chart.data != null }
        val days = chart.data.getDataSetByIndex(0).let { set -> (0 until set.entryCount).map { set.getEntryForIndex(it) } }
        assertEquals(8, days.size)
        // Eight daily points, oldest first: five days without a clock-in, then the three
        // clocked-in days.
        assertEquals(listOf(0f, 0f, 0f, 0f, 0f, 1f, 1f, 1f), days.map { it.y })
        // Index 5 is labelled with the day two back, so index 7 is today.
        assertEquals(day(2, "MM.dd"), chart.xAxis.valueFormatter.getFormattedValue(5f))
    }

    /** Taps [day] on the month grid as a finger would (the grid starts on Monday, six rows). */
    private fun tapDay(calendar: CalendarView, day: LocalDate) {
        // Only the previous month is handled; the pre_month click moves the grid back by one
        // month.
        var first = LocalDate.now().withDayOfMonth(1)
        if (day.month != first.month) { (calendar.parent as View).findViewById<View>(R.id.pre_month).performClick(); first = day.withDayOfMonth(1) }
        // The grid starts on the Monday on or before the 1st, which is dayOfWeek.value − 1 days
        // earlier. Example: if the 1st is a Wednesday (value 3), the grid starts 2 days before it,
        // the 1st has index 2 and the 10th has index 11 (row 1, column 4).
        val index = ChronoUnit.DAYS.between(first.minusDays(first.dayOfWeek.value - 1L), day).toInt()
        val grid = calendar.getChildAt(1)
        // x is the centre of column index % 7, taken from the content width split into 7 equal
        // columns.
        val x = grid.paddingLeft + (index % 7 + 0.5f) * (grid.width - grid.paddingLeft - grid.paddingRight) / 7
        // y is the centre of row index / 7, taken from the content height split into 6 equal rows.
        val y = grid.paddingTop + (index / 7 + 0.5f) * (grid.height - grid.paddingTop - grid.paddingBottom) / 6
        // A down and then an up at the same point reads as a tap on that cell.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        idleMain()
    }

    @Test
    fun calendarMarksTheDaysAndPickingOneListsItsRecords() {
        val plan = planClockedInThreeDays("13800000811")
        val detail = openDetail(plan)
        val calendar = detail.findViewById<CalendarView>(R.id.calendar_view)
        // The calendar marks the clocked-in days as a multi-selection once the records load.
        await("calendar marked") { frames(); calendar.multiSelectCalendars.size == 3 }
        // The marks must be the three days, oldest first, each rendered by the calendar entry's
        // toString as yyyyMMdd.
        assertEquals((2 downTo 0).map { day(it, "yyyyMMdd") }, calendar.multiSelectCalendars.map { it.toString() })

        // Yesterday can fall in the previous month, and tapDay handles that case.
        tapDay(calendar, LocalDate.now().minusDays(1))
        val sheet = detail.supportFragmentManager.findFragmentByTag("tag_click_plan_calendar") as DialogFragment
        val options = sheet.requireView().findViewById<ViewGroup>(R.id.layout_option)
        // The sheet lists exactly two options: the tapped date and the see-records-of-the-day
        // entry.
        assertEquals(listOf(day(1), detail.getString(R.string.plan_detail_see_record_of_the_day)), (0 until options.childCount).map { (options.getChildAt(it) as TextView).text.toString() })
        options.getChildAt(1).performClick()
        val records = Robolectric.buildActivity(PlanRecordsActivity::class.java, lastStarted()).setup().get()
        val adapter = records.findViewById<RecyclerView>(R.id.recycler_view).adapter as PlanRecordAdapter
        await("records of the day") { adapter.data.isNotEmpty() }
        // Only yesterday's record appears, which shows the list is filtered to the picked day.
        assertEquals(listOf("run ${day(1)}"), adapter.data.map { it.loadAttributes()!!.content })
    }
}
