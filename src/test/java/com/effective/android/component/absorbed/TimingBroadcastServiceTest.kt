/*
 * Robolectric test of TimingBroadcastService resuming a count-up from a TimingStatusStore passed
 * in its start intent. A receiver registered before each test records every broadcast the service
 * sends on its ACTION into ticks, and every service started is kept so it is destroyed afterwards.
 * Real CountDownTimer behaviour is switched on and the main looper clock is moved forward in
 * one-second steps, which makes the service's timer fire on simulated time.
 */
package com.effective.android.component.absorbed

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.effective.android.base.util.EventbusUtils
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
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TimingBroadcastServiceTest {

    /** timing second of each tick; -1 marks the finish broadcast */
    private val ticks = ArrayList<Long>()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun listen() {
        // Must be set before the service creates its timer, or Robolectric's own CountDownTimer
        // shadow would be used instead.
        System.setProperty("robolectric.useRealCountDownTimer", "true")
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A default of -2 marks a broadcast that lacked the seconds extra.
                val second = intent.getLongExtra("countdown_timing_second", -2)
                // A finish broadcast is stored negated, so a finish at second 113 appears as -113
                // and cannot be mistaken for a tick.
                ticks.add(if (intent.getBooleanExtra("countdown_finish", false)) -second else second)
            }
        }, IntentFilter(TimingBroadcastService.ACTION))
    }

    private val services = ArrayList<org.robolectric.android.controller.ServiceController<TimingBroadcastService>>()

    /**
     * create then startCommand(0, 1) runs onStartCommand with the intent; the controller is kept
     * for teardown and get returns the service itself.
     */
    private fun start(intent: Intent) = Robolectric.buildService(TimingBroadcastService::class.java, intent).create().startCommand(0, 1).also { services.add(it) }.get()

    @After
    fun destroy() = services.forEach { it.destroy() }

    /**
     * Advances the main looper clock n seconds, one second at a time.
     */
    private fun seconds(n: Int) = repeat(n) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

    @Test
    fun restoredCountUpGoesOnFromTheStoredSecondsAndStops() {
        // The store holds 100 seconds with a time stamp 10.5 s in the past, so the count resumes
        // 110.5 s in, which is reported as 111.
        val store = TimingStatusStore(false, false, 0, 100, System.currentTimeMillis() - 10_500)
        val service = start(Intent(app, TimingBroadcastService::class.java).putExtra("timing_status_restore", store))
        seconds(2)
        // One broadcast at start and one per simulated second: 111, then 112 and 113, with no
        // negative finish entry.
        assertEquals(listOf(111L, 112L, 113L), ticks)
        // The stop arrives over EventBus, and the service has to answer it with stopSelf.
        EventbusUtils.post(TimerEvent(TimerEvent.TYPE_ACTION_STOP))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
