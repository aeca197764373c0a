/*
 * Drives CreatePlanActivity for a new, empty PlanInfo after signing in and loading the home state.
 * The first test checks that the frequency option's tabs show one of its three pages at a time.
 * The second opens the clock-in settings, backs out and hands their result to the creator by hand.
 * It then saves a plan and checks, through the server and the local row, that make-up clock-in
 * stayed on.
 */
package com.raldato.plan.ui.activity

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.raldato.plan.R
import com.raldato.plan.await
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.loadHomeState
import com.raldato.plan.server
import com.raldato.plan.signIn
import com.raldato.plan.startedBy
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CreatePlanActivityTest {

    @Test
    fun aNewPlansFrequencyShowsOnlyTheSelectedPage() {
        signIn("13800000010")
        loadHomeState()
        val activity = Robolectric.buildActivity(CreatePlanActivity::class.java, startedBy { CreatePlanActivity.start(it, PlanInfo()) }).setup().get()
        val frequency = activity.findViewById<View>(R.id.plan_option_frequency)
        val pages = frequency.findViewById<ViewGroup>(R.id.container)
        // Three pages, with only the first visible on open.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), (0 until pages.childCount).map { pages.getChildAt(it).visibility })
        // Tapping tab 1 leaves only the second page visible.
        frequency.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view.performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), (0 until pages.childCount).map { pages.getChildAt(it).visibility })
    }

    @Test
    fun clockSettingsOpenedAndLeftKeepMakeUpClockInOnForANewPlan() {
        signIn("13800000013")
        loadHomeState()
        // A plain Activity serves as caller so that the request CreatePlanActivity.start makes for
        // a result is recorded on it.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        CreatePlanActivity.start(caller, PlanInfo())
        // The creator is started with request code 1.
        val activity = Robolectric.buildActivity(CreatePlanActivity::class.java, shadowOf(caller).nextStartedActivityForResult.also { assertEquals(1, it.requestCode) }.intent).setup().get()
        activity.findViewById<View>(R.id.ll_clockin_setting).performClick()
        val asked = shadowOf(activity).nextStartedActivityForResult
        val settings = Robolectric.buildActivity(ClockSettingActivity::class.java, asked.intent).setup().get()
        // On a new plan the settings screen opens with v_fix_clock_open showing.
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.v_fix_clock_open).visibility)
        settings.onBackPressed()
        // Robolectric passes no results between activities, so the settings screen's result code
        // and intent are delivered to the creator by hand.
        shadowOf(activity).receiveResult(asked.intent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)

        activity.findViewById<EditText>(R.id.et_name).setText("Evening walk")
        activity.findViewById<View>(R.id.tv_finish).performClick()
        // The screen finishes once the plan has been created.
        await("plan created") { activity.isFinishing }
        // single requires exactly one server plan with this name; its planId finds the local row.
        val planId = server.store().plans.values.single { it["planName"].asString == "Evening walk" }["planId"].asString
        // Backing out of the settings kept additionClockinEnable true on the saved plan.
        assertTrue(Repository.get().loadPlanSync(planId)!!.attributes!!.additionClockinEnable)
    }
}
