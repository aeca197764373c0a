package com.raldato.plan.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.stub.AppStart
import com.raldato.plan.utils.PlanCreator
import com.mob.pushsdk.MobPush
import com.mob.pushsdk.MobPushNotifyMessage
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A bakiraplan:// planDetail link and a push with a plan id, both opened at the launcher, land on that plan's detail. */
@RunWith(RobolectricTestRunner::class)
class SplashLinkTest {

    /** A plan of the user's, kept on the device and uploaded, as the plan screens do. */
    private fun plan(title: String): PlanInfo {
        val now = System.currentTimeMillis()
        val uid = Sdks.account.uid
        return PlanInfo().apply { planId = PlanCreator.generateId(uid, now); creatorId = uid; this.title = title; createTime = now; updateTime = now; frequency = 127 }
            .also { Repository.get().insertPlan(it); Repository.get().uploadPlan(it).blockingFirst() }
    }

    /** SplashActivity started by [intent] goes on to MainActivity, which routes its link after a second. */
    private fun detailTitleFrom(intent: Intent): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        val main = AppStart.next(splash)
        assertEquals(MainActivity::class.java, main.javaClass)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        var detail: Intent? = null
        AppStart.waitFor("the plan's detail") { detail = shadowOf(main).nextStartedActivity; detail != null }
        // paused, as a screen the user leaves: PlanDetailActivity.start opens one detail until then
        val controller = Robolectric.buildActivity(PlanDetailActivity::class.java, detail).setup()
        return controller.get().findViewById<TextView>(R.id.tv_title)!!.text.toString().also { controller.pause() }
    }

    @Test
    fun aPlanDetailLinkAndAPushWithAPlanIdOpenThatPlansDetail() {
        val splash = AppStart.startSplash()
        AppStart.agree(splash)
        AppStart.phoneLogin(AppStart.next(splash), "13800001310")

        val read = plan("Read")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("bakiraplan://?action=planDetail&planId=${read.planId}"))
        assertEquals("Read", detailTitleFrom(link))

        val run = plan("Run")
        val app = RuntimeEnvironment.getApplication()
        val msg = MobPushNotifyMessage().apply { extrasMap = hashMapOf("scheme" to "planDetail", "planid" to run.planId!!) }
        MobPush.openNotification(app, msg)
        shadowOf(Looper.getMainLooper()).idle()
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        assertEquals("Run", detailTitleFrom(launch))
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
