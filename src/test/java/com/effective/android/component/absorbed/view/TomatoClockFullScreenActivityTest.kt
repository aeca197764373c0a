package com.effective.android.component.absorbed.view

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.TextView
import com.effective.android.base.R as BaseR
import com.effective.android.base.view.wheelview.WheelDecreaseView
import com.effective.android.component.absorbed.R
import com.effective.android.component.absorbed.TimingBroadcastService
import com.raldato.plan.Sdks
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

    private var service: ServiceController<TimingBroadcastService>? = null

    @After
    fun stopService() { service?.destroy() }

    private fun seconds(n: Long) = ShadowLooper.idleMainLooper(n, TimeUnit.SECONDS)

    @Test
    fun fiveMinuteCountdownTicksPausesContinuesAndFinishes() {
        startSdks()
        System.setProperty("robolectric.useRealCountDownTimer", "true")
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        Sdks.absorbed.goMainActivity(caller)
        val host = Robolectric.buildActivity(AbsorbedActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        idleMain()
        val tomato = host.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<TomatoClockFragment>().single().requireView()
        tomato.findViewById<View>(R.id.tv_count_down).performClick()
        tomato.findViewById<WheelDecreaseView>(R.id.wh_time).currentIndex = 0
        tomato.findViewById<View>(R.id.tv_enter).performClick()
        val asked = shadowOf(host).nextStartedActivityForResult

        val full = Robolectric.buildActivity(TomatoClockFullScreenActivity::class.java, asked.intent).setup().get()
        val time = full.findViewById<TextView>(R.id.tv_tomato_time)
        assertEquals("5:00", time.text.toString())
        val app = RuntimeEnvironment.getApplication()
        service = Robolectric.buildService(TimingBroadcastService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        seconds(3)
        assertEquals("04:57", time.text.toString())

        full.findViewById<View>(R.id.iv_pause).performClick()
        seconds(20)
        assertEquals("04:57", time.text.toString())
        full.findViewById<View>(R.id.iv_pause).performClick()
        seconds(60)
        assertEquals("03:57", time.text.toString())

        seconds(240)
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
        val done = ShadowDialog.getLatestDialog()
        assertTrue(done.isShowing)
        done.findViewById<View>(BaseR.id.layout_left).performClick()
        assertTrue(full.isFinishing)
        shadowOf(host).receiveResult(asked.intent, shadowOf(full).resultCode, shadowOf(full).resultIntent)
        assertTrue(host.isFinishing)
    }
}
