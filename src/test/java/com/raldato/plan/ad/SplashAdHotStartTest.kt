package com.raldato.plan.ad

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.stub.AppStart
import com.raldato.plan.ui.activity.PlanCheckActivity
import com.raldato.plan.utils.PlanCreator
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Hot-start splash ads with the ad config of app init: asked for a non-VIP user, not for a VIP or on a blocked screen. */
@RunWith(RobolectricTestRunner::class)
class SplashAdHotStartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The controller Robolectric built [screen] with (AppStart's steps keep only the activity). */
    private fun controllerOf(screen: Activity) = ReflectionHelpers.getField<ActivityController<Activity>>(shadowOf(screen), "controller")

    /** The app goes to the background from [down] for longer than the interval and comes back to [up]; returns what it starts. */
    private fun hotStart(down: ActivityController<out Activity>, up: ActivityController<out Activity>): Intent? {
        down.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // ProcessLifecycleOwner's delayed ON_STOP
        Thread.sleep(60)
        shadowOf(app).clearNextStartedActivities()
        up.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun aHotStartAsksForASplashAdAndReturnsWhenNoneIsFilledButNotForAVipOrABlockedScreen() {
        AppStart.server.store().appInit.getAsJsonObject("adConfig").apply {
            addProperty("splashAdEnable", true); addProperty("splashAdHotInterval", 50); addProperty("splashAdProbability", 100)
        }
        // the process start creates the manifest's providers; Robolectric creates them only on demand
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val splash = AppStart.startSplash()
        AppStart.agree(splash)
        val login = AppStart.next(splash)
        val main = controllerOf(AppStart.phoneLogin(login, "13800001311"))
        listOf(splash, login).forEach { controllerOf(it).pause().stop() } // both have finished

        val asked = hotStart(main, main)!!
        assertEquals(SplashAdActivity::class.java.name, asked.component!!.className)
        val ad = Robolectric.buildActivity(SplashAdActivity::class.java, asked).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowLog.getLogsForTag("SplashAdFragment").any { it.msg.startsWith("onAmpsAdFailed") })
        assertTrue(ad.get().isFinishing)
        assertEquals(0, SplashAdFrequency.todayHotShowCount(app)) // only a shown ad counts against the daily max
        ad.pause().stop().destroy()

        // the clock-in screen is blocked; the server makes the user VIP, which the app learns on coming back
        val uid = Sdks.account.uid
        val now = System.currentTimeMillis()
        val plan = PlanInfo().apply { planId = PlanCreator.generateId(uid, now); creatorId = uid; title = "Read"; createTime = now; updateTime = now; frequency = 127 }
        Repository.get().insertPlan(plan)
        PlanCheckActivity.start(main.get(), plan)
        val check = Robolectric.buildActivity(PlanCheckActivity::class.java, shadowOf(main.get()).nextStartedActivityForResult.intent).setup()
        main.pause().stop()
        AppStart.server.store().users[uid]!!.addProperty("vip", 1)
        assertNull(hotStart(check, check))
        AppStart.waitFor("VIP from the server") { Sdks.account.isVip() }

        assertNull(hotStart(check, main))
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = AppStart.startServer()

        @JvmStatic
        @AfterClass
        fun stop() = AppStart.stopServer()
    }
}
