/*
 * Robolectric tests of the focus timer as a plan opens it: the digital clock run in full screen,
 * and a tomato countdown that is saved when paused and offered again when the timer reopens for
 * the same plan. openForPlan starts the timer through Sdks.absorbed from a caller activity and
 * builds AbsorbedActivity from the recorded intent; pages are found among the child fragments of
 * its fragments. Robolectric only records starts, so each full-screen activity and
 * TimingBroadcastService are built by hand from recorded intents, and results go back through
 * receiveResult. Timer progress is saved per plan in shared preferences, which stored reads back.
 */
package com.effective.android.component.absorbed.view

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.SharePreferencesUtil
import com.effective.android.component.absorbed.R
import com.effective.android.component.absorbed.TimingBroadcastService
import com.effective.android.component.absorbed.TimingStatusStore
import com.raldato.plan.Sdks
import com.raldato.plan.await
import com.raldato.plan.idleMain
import com.raldato.plan.startSdks
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** The focus timer as a plan's clock-in opens it: Sdks.absorbed.goTimeClock(activity, planId), request 17. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AbsorbedActivityTest {

    /**
     * A getter, so the application is fetched on each use rather than when the test object is
     * built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // SDKs are wired against the test server before any screen opens.
        startSdks()
        System.setProperty("robolectric.useRealCountDownTimer", "true")
    }

    private fun openForPlan(planId: String): Activity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        Sdks.absorbed.goTimeClock(caller, planId)
        // Takes the start the caller recorded; the timer is expected to be opened with request
        // code 17.
        val asked = shadowOf(caller).nextStartedActivityForResult
        assertEquals(17, asked.requestCode)
        // Idling after setup lets posted work finish, such as showing the continue dialog when a
        // saved status exists.
        return Robolectric.buildActivity(AbsorbedActivity::class.java, asked.intent).setup().get().also { idleMain() }
    }

    /**
     * Pages live one level down, in the child fragment managers of the activity's fragments;
     * single throws if there is none or more than one of type T.
     */
    private inline fun <reified T : Fragment> page(host: Activity): T =
        (host as AbsorbedActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<T>().single()

    /**
     * Moves the main looper clock forward n seconds, running every task that falls due.
     */
    private fun seconds(n: Long) = ShadowLooper.idleMainLooper(n, java.util.concurrent.TimeUnit.SECONDS)

    /**
     * Parses the JSON the timer saved for planId under its per-plan key; a null result is treated
     * as nothing stored.
     */
    private fun stored(planId: String) = GsonUtils.getObj(SharePreferencesUtil.getString(app, "KEY_TIMING_STATUS_STORE_$planId", ""), TimingStatusStore::class.java)

    /** The service the timer screen started (Robolectric records startService without running it). */
    private fun startedService() =
        Robolectric.buildService(TimingBroadcastService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).also { services.add(it) }

    /**
     * Controllers of services started by startedService, destroyed after each test.
     */
    private val services = ArrayList<ServiceController<TimingBroadcastService>>()

    /** stopSelf does not destroy a service under Robolectric: leave none subscribed to EventBus */
    @After
    fun stopServices() = services.forEach { it.destroy() }

    /** The full-screen result goes back through the clock page to AbsorbedActivity's caller. */
    private fun forward(host: Activity, asked: IntentForResult, full: Activity) {
        // Hands the full-screen activity's result code and intent to the host as the answer to its
        // request.
        shadowOf(host).receiveResult(asked.intent, shadowOf(full).resultCode, shadowOf(full).resultIntent)
        assertTrue(host.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
    }

    @Test
    fun digitalClockReturnsItsDurationToThePlan() {
        val host = openForPlan("p1")
        val clockPage = page<ClockScreenFragment>(host).requireView()
        // Before starting, the enter button shows the start label.
        assertEquals(host.getString(R.string.absorbed_start), clockPage.findViewById<TextView>(R.id.tv_enter).text.toString())
        clockPage.findViewById<View>(R.id.tv_enter).performClick()
        // The enter click starts the full-screen clock for a result.
        val asked = shadowOf(host).nextStartedActivityForResult
        val full = Robolectric.buildActivity(ClockFullScreenActivity::class.java, asked.intent).setup().get()
        // Five simulated seconds pass before exit, which is the duration checked below.
        seconds(5)
        full.findViewById<View>(R.id.iv_exit).performClick()

        forward(host, asked, full)
        val result = shadowOf(host).resultIntent
        assertEquals(5, result.getIntExtra("extra_clock_time_duration", -1))
        // The start time must be positive and not after the end time.
        assertTrue(result.getLongExtra("extra_clock_time_start", 0) in 1..result.getLongExtra("extra_clock_time_end", 0))
    }

    @Test
    fun tomatoCountdownIsStoredWhenPausedAndResumedNextTime() {
        val host = openForPlan("p2")
        val tomato = page<TomatoClockFragment>(host).requireView()
        // Switches the page to countdown before entering.
        tomato.findViewById<View>(R.id.tv_count_down).performClick()
        tomato.findViewById<View>(R.id.tv_enter).performClick()
        val asked = shadowOf(host).nextStartedActivityForResult
        // The default countdown of 25 minutes is passed to the full screen as text.
        assertEquals("25:00", asked.intent.getCharSequenceExtra("tomato_time").toString())
        // The controller is kept, not the activity, so the screen can be destroyed later.
        val full = Robolectric.buildActivity(TomatoClockFullScreenActivity::class.java, asked.intent).setup()
        val service = startedService()
        seconds(3)
        // await is used because the status may be written off the main thread; after 3 s it holds
        // 3 counted seconds.
        await("status stored") { stored("p2")?.timingAlreadySeconds == 3L }
        full.get().findViewById<View>(R.id.iv_pause).performClick()
        await("paused status stored") { stored("p2")?.isPause == true }
        seconds(10) // paused time is not counted when it is resumed
        // destroy returns the controller, so it is removed from services and not destroyed a
        // second time after the test.
        full.destroy(); services.remove(service.destroy())

        // the next time the timer opens for this plan it offers to continue
        val again = openForPlan("p2")
        (ShadowDialog.getLatestDialog() as DefaultAlertDialog).findViewById<View>(R.id.tv_right).performClick()
        // Accepting the continue dialog restarts the full screen with the continue flag set.
        val resumed = shadowOf(again).nextStartedActivityForResult
        assertTrue(resumed.intent.getBooleanExtra("is_continue_timing", false))
        val full2 = Robolectric.buildActivity(TomatoClockFullScreenActivity::class.java, resumed.intent).setup().get()
        startedService()
        seconds(2)
        // 25:00 less 3 s before the pause and 2 s after resuming gives 24:55; the 10 paused
        // seconds are not subtracted.
        assertEquals("24:55", full2.findViewById<TextView>(R.id.tv_tomato_time).text.toString())
        full2.findViewById<View>(R.id.iv_exit).performClick()
        forward(again, resumed, full2)
        // The reported duration is the 3 + 2 counted seconds.
        assertEquals(5, shadowOf(again).resultIntent.getIntExtra("extra_clock_time_duration", -1))
        assertTrue(shadowOf(again).resultIntent.getLongExtra("extra_clock_time_start", 0) > 0)
        // A finished run removes the saved status for the plan.
        await("status cleared") { stored("p2") == null }
    }
}
