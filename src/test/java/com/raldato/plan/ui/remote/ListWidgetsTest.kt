/*
 * Checks the two list home-screen widgets end to end. A user goes through the real splash and
 * login flow and picks a guide plan, and two more plans are inserted straight into the Repository.
 * The widget providers are then created on Robolectric's AppWidgetManager shadow, and rows are
 * read from their RemoteViewsService factories and inflated as a host would. A row is then put
 * into the widget's ListView and clicked, which goes through the provider's click handling and
 * SplashActivity to the plan detail scheme. The test relies on one server per class and on the
 * home screen having written the widget database first.
 */
package com.raldato.plan.ui.remote

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.stub.AppStart
import com.raldato.plan.ui.activity.MainActivity
import com.raldato.plan.ui.activity.SplashActivity
import com.raldato.plan.ui.fragment.HomeFragment
import com.raldato.plan.utils.PlanCreator
import com.raldato.plan.utils.SchemeUtils
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.Calendar

/** The "today" and team list widgets read the plans the app wrote to the widget database; a row opens its plan. */
@RunWith(RobolectricTestRunner::class)
class ListWidgetsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds and inserts a plan owned by the signed-in account. The id appends the title, with
     * spaces removed, to a generated id, so plans made in the same millisecond still differ. Type
     * 3 plans also get groupOrgId "1". frequency is a seven-bit weekday mask, where 127 means
     * every day.
     */
    private fun plan(title: String, type: Int, days: Int): PlanInfo {
        val now = System.currentTimeMillis()
        val uid = Sdks.account.uid
        return PlanInfo().apply { planId = PlanCreator.generateId(uid, now) + title.replace(" ", ""); creatorId = uid; this.title = title; this.type = type; if (type == 3) groupOrgId = "1"; createTime = now; updateTime = now; frequency = days }
            .also { Repository.get().insertPlan(it) }
    }

    /** Rows as the widget host gets them: from the service's factory, off the main thread, as collection items. */
    private fun rows(service: Class<out RemoteViewsService>, list: ListView): List<View> {
        // The factory's onCreate must run before count or getViewAt are read.
        val factory = Robolectric.setupService(service).onGetViewFactory(Intent(app, service)).apply { onCreate() }
        val views = arrayOfNulls<RemoteViews>(factory.count)
        // getViewAt runs on a separate thread, as a host calls it off the main thread; the main
        // thread waits until that thread has ended.
        val host = Thread { for (i in views.indices) views[i] = factory.getViewAt(i) }.apply { start() }
        AppStart.waitFor("the widget's rows") { !host.isAlive }
        return views.map { rv ->
            ReflectionHelpers.callInstanceMethod<Any>(rv, "addFlags", ClassParameter.from(Int::class.javaPrimitiveType, 2)) // FLAG_WIDGET_IS_COLLECTION_CHILD
            // rv!! fails if the factory returned null for any position.
            rv!!.apply(app, list)
        }
    }

    private fun title(row: View) = row.findViewById<TextView>(R.id.tv_title).text.toString()

    @Test
    fun todaysAndTeamPlansFillTheirWidgetsAndARowOpensItsPlanThroughSplash() {
        val splash = AppStart.startSplash()
        AppStart.agree(splash)
        val main = AppStart.phoneLogin(AppStart.next(splash), "13800001312")
        // the new user takes the first guide plan (Drink water, every day) and reaches the home screen
        val guide = main.findViewById<RecyclerView>(R.id.recycler_view)!!
        AppStart.waitFor("the guide") { guide.childCount > 0 }
        guide.getChildAt(0).performClick()
        AppStart.waitFor("the home screen") { main.supportFragmentManager.fragments.any { it is HomeFragment } }
        // Calendar numbers Sunday 1 to Saturday 7, so Wednesday gives 4 - 2 = 2, and Sunday maps
        // to 6.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK).let { if (it == 1) 6 else it - 2 } // Monday 0 .. Sunday 6
        // Clears only today's bit; on a Wednesday, 127 and not(1 shl 2) = 123. Swim is therefore
        // due every day but today and must not appear in the today widget.
        plan("Swim", 0, 127 and (1 shl today).inv())
        plan("Team run", 3, 127)
        // Three plans: the guide's Drink water and the two just inserted.
        AppStart.waitFor("the plans") { Repository.get().loadAllPlans().blockingFirst().size == 3 }
        Thread.sleep(1000) // the home screen's plan list rewrites the widget database on the io thread
        // After the fixed pause, main-looper tasks queued in the meantime are run.
        shadowOf(Looper.getMainLooper()).idle()

        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val help = manager.createWidget(HelpPlanProvider::class.java, R.layout.help_plan_remote_widget_layout)
        val team = manager.createWidget(TeamPlanProvider::class.java, R.layout.team_plan_remote_widget_layout)
        val list = { id: Int -> manager.getViewFor(id).findViewById<ListView>(R.id.list_view) }
        // Creating a widget runs its provider's update. The wait ends once both lists have an item
        // click listener, which shows the update reached each widget's view.
        AppStart.waitFor("the widgets' updates") { list(help).onItemClickListener != null && list(team).onItemClickListener != null }

        val helpRows = rows(HelpPlanService::class.java, list(help))
        // Only Drink water is listed: Swim is not due today, and Team run appears only in the team
        // widget.
        assertEquals(listOf("Drink water"), helpRows.map(::title))
        assertEquals(listOf("Team run"), rows(TeamPlanService::class.java, list(team)).map(::title))

        // Clears earlier launches so the next started activity is the one from the row click.
        shadowOf(app).clearNextStartedActivities()
        // The adapter returns the already inflated rows. The explicit measure and layout at 1080
        // by 1920 make the ListView create its children, so getChildAt(0) is not null.
        val helpList = list(help).apply { // the host shows the rows in the widget's list
            adapter = object : BaseAdapter() {
                override fun getCount() = helpRows.size
                override fun getItem(i: Int) = helpRows[i]
                override fun getItemId(i: Int) = i.toLong()
                override fun getView(i: Int, convertView: View?, parent: ViewGroup?) = helpRows[i]
            }
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        // The click goes to the listener the provider set, which starts SplashActivity rather than
        // the detail screen directly.
        helpList.performItemClick(helpList.getChildAt(0), 0, 0)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
        val drink = Repository.get().loadAllPlans().blockingFirst().single { it.title == "Drink water" }
        // Running the splash with that intent must land on MainActivity, with Drink water's plan
        // detail scheme as its data.
        val next = AppStart.next(Robolectric.buildActivity(SplashActivity::class.java, opened).setup().get())
        assertEquals(MainActivity::class.java, next.javaClass)
        assertEquals(SchemeUtils.makePlanDetailPageScheme(drink.planId!!), next.intent.dataString)
    }

    /**
     * One fake server serves every test in the class; JvmStatic makes these the static methods
     * that JUnit's class hooks require.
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
