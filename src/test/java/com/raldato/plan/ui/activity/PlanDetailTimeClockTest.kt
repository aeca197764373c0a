/*
 * Follows a timed clock-in from start to finish. Tapping clock-in on a timeClock plan starts a
 * timer request (17), and the test answers it with duration, start and end extras. The detail then
 * starts PlanCheckActivity with request 16, and clocking in there must copy those three values
 * unchanged into the stored record's attributes and return extra_check_result true.
 */
package com.raldato.plan.ui.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.raldato.plan.R
import com.raldato.plan.await
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanInfoAttributes
import com.raldato.plan.idleMain
import com.raldato.plan.loadHomeState
import com.raldato.plan.signIn
import com.raldato.plan.startedBy
import com.raldato.plan.utils.PlanCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A plan with timed clock-in: the focus timer's result (request 17) becomes a timed record. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlanDetailTimeClockTest {

    @Test
    fun theTimersDurationIsStoredWithTheRecord() {
        val uid = signIn("13800001110")
        loadHomeState()
        val now = System.currentTimeMillis()
        val plan = PlanInfo().apply {
            planId = PlanCreator.generateId(uid, now); creatorId = uid; title = "Focus"; createTime = now; updateTime = now
            // timeClock is the only attribute set here, and it sends the tap to the timer rather
            // than straight to the clock-in screen.
            frequency = 127; attributes = PlanInfoAttributes().apply { timeClock = true }
        }.also { Repository.get().insertPlan(it) }
        val detail = Robolectric.buildActivity(PlanDetailActivity::class.java, startedBy { PlanDetailActivity.start(it, plan) }).setup().get()
        // Lets the detail finish loading the plan before the tap.
        idleMain()

        detail.findViewById<View>(R.id.tv_plan_check).performClick()
        val timer = shadowOf(detail).nextStartedActivityForResult
        assertEquals(17, timer.requestCode)
        // The start is 1,500,000 ms before the end; the assertions below only check that each
        // value is stored as sent.
        val result = Intent().putExtra("extra_clock_time_duration", 1500)
            .putExtra("extra_clock_time_start", now - 1_500_000).putExtra("extra_clock_time_end", now)
        // The timer's result must reach the detail before it can open the clock-in screen with the
        // timing data.
        shadowOf(detail).receiveResult(timer.intent, Activity.RESULT_OK, result)

        val check = shadowOf(detail).nextStartedActivityForResult
        assertEquals(16, check.requestCode)
        val activity = Robolectric.buildActivity(PlanCheckActivity::class.java, check.intent).setup().get()
        // Shows the clock-in screen recognised the timed clock-in carried in its intent.
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.tv_time_clock).visibility)
        activity.findViewById<View>(R.id.btn_clock).performClick()
        // The clock-in saves and finishes asynchronously, so the test polls isFinishing.
        await("clock-in done") { activity.isFinishing }
        // single() requires that exactly one record exists for the plan; its attributes hold the
        // timer values.
        val attrs = Repository.get().loadMyPlanRecords(plan.planId!!).blockingFirst().single().loadAttributes()!!
        assertEquals(1500, attrs.timeClockDuration)
        assertEquals(now - 1_500_000, attrs.timeClockStartTime)
        assertEquals(now, attrs.timeClockEndTime)
        // The clock-in screen reports success to its caller through extra_check_result.
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("extra_check_result", false))
    }
}
