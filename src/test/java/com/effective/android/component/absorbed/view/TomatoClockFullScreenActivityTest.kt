/*
 * Robolectric tests of the tomato countdown opened through goMainActivity without a plan, so its
 * saved status sits under the key ending in null. One test runs a five-minute countdown through
 * ticks, a pause, continuing and finishing; the other two seed a saved status in shared
 * preferences, open the timer and accept its continue dialog, once with a countdown that ran out
 * while away and once with a saved countdown while the tab is count-up. openTimer wires the SDKs
 * and real CountDownTimer and builds AbsorbedActivity from the recorded start; startedService
 * builds the service from its recorded start and keeps the controller for teardown.
 */
package com.effective.android.component.absorbed.view

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.TextView
import com.effective.android.base.R as BaseR
import com.effective.android.base.view.wheelview.WheelDecreaseView
import com.effective.android.component.absorbed.R
import com.effective.android.component.absorbed.TimingBroadcastService
import com.effective.android.component.absorbed.TimingStatusStore
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.SharePreferencesUtil
import com.effective.android.base.view.dialog.CommonDialog
import com.raldato.plan.provideContext
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.Sdks
import com.raldato.plan.await
import com.raldato.plan.idleMain
import com.raldato.plan.startSdks
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The tomato countdown as AwesomeFunActivity opens it (Sdks.absorbed.goMainActivity), without a plan. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TomatoClockFullScreenActivityTest {

    /**
     * Only set by tests that start the service; teardown destroys it if present.
     */
    private var service: ServiceController<TimingBroadcastService>? = null

    @After
    fun stopService() { service?.destroy() }

    private fun seconds(n: Long) = ShadowLooper.idleMainLooper(n, TimeUnit.SECONDS)

    private val app get() = RuntimeEnvironment.getApplication()

    private fun openTimer(): AbsorbedActivity {
        startSdks()
        System.setProperty("robolectric.useRealCountDownTimer", "true")
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        Sdks.absorbed.goMainActivity(caller)
        // Opened with a plain start, not for a result, and idled so a continue dialog can appear.
        return Robolectric.buildActivity(AbsorbedActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get().also { idleMain() }
    }

    private fun startedService() {
        service = Robolectric.buildService(TimingBroadcastService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
    }

    @Test
    fun fiveMinuteCountdownTicksPausesContinuesAndFinishes() {
        val host = openTimer()
        val tomato = host.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<TomatoClockFragment>().single().requireView()
        tomato.findViewById<View>(R.id.tv_count_down).performClick()
        // Index 0 is expected to be the five-minute entry, which the full screen shows as 5:00.
        tomato.findViewById<WheelDecreaseView>(R.id.wh_time).currentIndex = 0
        tomato.findViewById<View>(R.id.tv_enter).performClick()
        val asked = shadowOf(host).nextStartedActivityForResult

        val full = Robolectric.buildActivity(TomatoClockFullScreenActivity::class.java, asked.intent).setup().get()
        val time = full.findViewById<TextView>(R.id.tv_tomato_time)
        // Before the first tick the time has no leading zero; ticks below are shown as two-digit
        // minutes.
        assertEquals("5:00", time.text.toString())
        startedService()
        seconds(3)
        // 300 − 3 = 297 s, shown as 04:57.
        assertEquals("04:57", time.text.toString())

        full.findViewById<View>(R.id.iv_pause).performClick()
        seconds(20)
        // While paused, 20 seconds pass without changing the display.
        assertEquals("04:57", time.text.toString())
        full.findViewById<View>(R.id.iv_pause).performClick()
        seconds(60)
        // After continuing, 60 s more leaves 237 s, shown as 03:57.
        assertEquals("03:57", time.text.toString())

        seconds(236)
        // 236 s more leaves 1 s, and the service has not stopped yet.
        assertEquals("00:01", time.text.toString())
        assertTrue(!shadowOf(service!!.get()).isStoppedBySelf)
        seconds(1) // finishes at the target, not a tick later
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
        // Finishing shows a dialog whose left button closes the full screen.
        val done = ShadowDialog.getLatestDialog()
        assertTrue(done.isShowing)
        done.findViewById<View>(BaseR.id.layout_left).performClick()
        assertTrue(full.isFinishing)
        // The full screen's result is forwarded and the host finishes as well.
        shadowOf(host).receiveResult(asked.intent, shadowOf(full).resultCode, shadowOf(full).resultIntent)
        assertTrue(host.isFinishing)
    }

    @Test
    fun aCountdownThatRanOutWhileAwayFinishesOnce() {
        provideContext()
        // The time stamp is 600 s old, longer than the 300 s target, so the countdown is already
        // over when it is continued.
        val away = TimingStatusStore(true, false, 300, 3, System.currentTimeMillis() - 600_000)
        SharePreferencesUtil.putString(app, "KEY_TIMING_STATUS_STORE_null", GsonUtils.getJsonString(away)!!)
        SharePreferencesUtil.putBoolean(app, "sp_tomato_tab_option_countdown", true) // the tab it was started from
        val host = openTimer()
        (ShadowDialog.getLatestDialog() as DefaultAlertDialog).findViewById<View>(BaseR.id.tv_right).performClick()
        val full = Robolectric.buildActivity(TomatoClockFullScreenActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
        startedService()
        // One second is enough for the finish to be noticed.
        seconds(1)
        // Exactly one CommonDialog is shown, so the finish is handled only once.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is CommonDialog })
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
        // The full screen stays open behind the finish dialog.
        assertTrue(!full.isFinishing)
    }

    @Test
    fun continuingFromTheCountUpTabKeepsTheSavedCountdown() {
        provideContext()
        // Saved just now, with 3 of 300 seconds already counted.
        val saved = TimingStatusStore(true, true, 300, 3, System.currentTimeMillis())
        SharePreferencesUtil.putString(app, "KEY_TIMING_STATUS_STORE_null", GsonUtils.getJsonString(saved)!!)
        val host = openTimer() // the tab is count-up, the wheel at 25:00
        (ShadowDialog.getLatestDialog() as DefaultAlertDialog).findViewById<View>(BaseR.id.tv_right).performClick()
        val full = Robolectric.buildActivity(TomatoClockFullScreenActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
        startedService()
        seconds(1)
        // 300 − 3 − 1 = 296 s, shown as 04:56, so the saved target wins over the wheel's 25:00.
        assertEquals("04:56", full.findViewById<TextView>(R.id.tv_tomato_time).text.toString())
        // The saved status must still be the 300 s countdown, now at 4 counted seconds.
        await("countdown stored") { stored()?.run { isCountDown && targetSeconds == 300L && timingAlreadySeconds == 4L } == true }
    }

    /**
     * Reads the status saved under the key used when no plan is given.
     */
    private fun stored() = GsonUtils.getObj(SharePreferencesUtil.getString(app, "KEY_TIMING_STATUS_STORE_null", ""), TimingStatusStore::class.java)
}
