/*
 * Checks the recent-clock-in widget. A new user takes the first guide plan and clocks in on it
 * with a text. A RecentPlanProvider widget is then bound to that plan from the detail screen's
 * more menu, and the test waits for the widget to show the clock-in text. The clock-in must finish
 * before the widget is bound, since the widget reads it through the Repository and fake server.
 * The widget is created on the application's widget manager shadow and also bound on the detail
 * activity's, and the update is accepted from either.
 */
package com.raldato.plan.ui.remote

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManagerInitializer
import com.raldato.plan.R
import com.raldato.plan.data.Repository
import com.raldato.plan.stub.AppStart
import com.raldato.plan.ui.activity.PlanCheckActivity
import com.raldato.plan.ui.activity.PlanDetailActivity
import com.raldato.plan.ui.dialog.PlanMoreSheetDialog
import com.raldato.plan.ui.fragment.HomeFragment
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A "latest clock-in" widget bound to a plan from its detail screen shows the plan's clock-in. */
@RunWith(RobolectricTestRunner::class)
class RecentPlanWidgetTest {

    @Test
    fun aWidgetBoundToAPlanShowsItsClockIn() {
        // the process start runs WorkManager's initializer (androidx.startup's provider; Robolectric creates providers only on demand)
        WorkManagerInitializer().create(RuntimeEnvironment.getApplication())
        val splash = AppStart.startSplash()
        AppStart.agree(splash)
        val main = AppStart.phoneLogin(AppStart.next(splash), "13800001313")
        val guide = main.findViewById<RecyclerView>(R.id.recycler_view)!!
        AppStart.waitFor("the guide") { guide.childCount > 0 }
        guide.getChildAt(0).performClick() // the new user takes the first guide plan
        AppStart.waitFor("the home screen") { main.supportFragmentManager.fragments.any { it is HomeFragment } }
        // single() also asserts that the guide pick left exactly one plan.
        val plan = Repository.get().loadAllPlans().blockingFirst().single()

        PlanCheckActivity.start(main, plan)
        // The check screen is built from the intent that start() queued on main, so it receives
        // the plan as a real launch would.
        val check = Robolectric.buildActivity(PlanCheckActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        check.findViewById<EditText>(R.id.et_content)!!.setText("drank 2 litres")
        check.findViewById<View>(R.id.btn_clock)!!.performClick()
        // The check screen finishing is the sign that the clock-in was saved.
        AppStart.waitFor("the clock-in") { check.isFinishing }

        val manager = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
        // createWidget returns the new widget id used for binding and reading below.
        val widget = manager.createWidget(RecentPlanProvider::class.java, R.layout.record_widget_layout)
        PlanDetailActivity.start(main, plan)
        val detail = Robolectric.buildActivity(PlanDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // one widget service on a device; Robolectric keeps a manager per context: the screen's binds and gets the update
        val screens = shadowOf(AppWidgetManager.getInstance(detail)).apply { bindAppWidgetId(widget, ComponentName(detail, RecentPlanProvider::class.java)) }
        val sheet = { detail.supportFragmentManager.fragments.filterIsInstance<PlanMoreSheetDialog>().firstOrNull() }
        // The more button is clicked on a poll only while no sheet exists, so sheets do not stack.
        // The wait ends once the sheet has a view to click in.
        AppStart.waitFor("the plan's menu") {
            if (sheet() == null) detail.findViewById<View>(R.id.iv_more)!!.performClick()
            sheet()?.view != null
        }
        sheet()!!.requireView().findViewById<View>(R.id.tv_set_widget).performClick()
        AppStart.waitFor("the clock-in on the widget") {
            // Both managers are checked because either may hold the updated views; the text must
            // equal the content entered at clock-in.
            listOf(manager, screens).any { it.getViewFor(widget)?.findViewById<TextView>(R.id.tv_content)?.text?.toString() == "drank 2 litres" }
        }
    }

    /**
     * The fake server is started once for the class and stopped after its last test.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun server() = AppStart.startServer()

        @JvmStatic
        @AfterClass
        fun stop() = AppStart.stopServer()
    }
}
