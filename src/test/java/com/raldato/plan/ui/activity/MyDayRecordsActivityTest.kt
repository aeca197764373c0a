/*
 * Creates two clock-ins for the signed-in user and likes one of them. It then opens the "my day"
 * screen and checks each record's text and like count, and that typing in the search box narrows
 * the list. rows() reads what is actually on screen, keyed by content text, and is polled through
 * await until the list settles. The tall screen qualifier keeps both rows laid out at once.
 */
package com.raldato.plan.ui.activity

import android.app.Application
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.await
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.RecordAttributes
import com.raldato.plan.idleMain
import com.raldato.plan.loadHomeState
import com.raldato.plan.signIn
import com.raldato.plan.startedBy
import com.raldato.plan.ui.widget.PlanClockDetailView
import com.raldato.plan.utils.PlanCreator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** "My day": every clock-in of mine, with the likes the server holds, searchable by its text. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h2000dp")
class MyDayRecordsActivityTest {

    /**
     * Maps each shown record's content text to its like label. Only PlanClockDetailView children
     * count, so other kinds of rows are skipped. idleMain runs first so pending layout reaches the
     * list. Two rows with the same text would collapse into one key.
     */
    private fun rows(activity: MyDayRecordsActivity): Map<String, String> {
        idleMain()
        val rv = activity.findViewById<RecyclerView>(R.id.recycler_view)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filterIsInstance<PlanClockDetailView>().associate {
            it.findViewById<TextView>(R.id.tv_content).text.toString() to it.findViewById<TextView>(R.id.tv_like).text.toString()
        }
    }

    @Test
    fun myRecordsShowWithServerLikesAndAreFoundByTheirText() {
        val uid = signIn("13800000076")
        loadHomeState()
        val repo = Repository.get()
        // Builds a plan of the given type and uploads it, expecting error code 0. It then stores
        // the plan locally, saves a record for the plan's current clock date and inserts that
        // record. The returned record carries the recordId and planId that the like needs.
        fun clockIn(type: Int, title: String, text: String) = PlanInfo().apply {
            // System.nanoTime gives each of the two plans its own seed, even when they are created
            // back to back.
            planId = PlanCreator.generateId(uid, System.nanoTime()); creatorId = uid; this.title = title; this.type = type
        }.let { plan ->
            assertEquals(0, repo.uploadPlan(plan).blockingFirst().errorCode)
            repo.insertPlan(plan)
            repo.savePlanRecord(plan.planId!!, RecordAttributes().apply { content = text }, plan.nowClockDate()).blockingFirst().first!!.also { repo.insertRecord(it) }
        }
        clockIn(0, "Read", "read 20 pages")
        val team = clockIn(2, "Swim", "swam 1 km")
        // Only the type-2 record is liked, so the expected map gives it "1" and the other record
        // "0".
        repo.like(uid, team.recordId!!, team.planId!!).blockingFirst()

        val activity = Robolectric.buildActivity(MyDayRecordsActivity::class.java, startedBy { MyDayRecordsActivity.start(it) }).setup().get()
        await("both records") { rows(activity).size == 2 }
        assertEquals(mapOf("read 20 pages" to "0", "swam 1 km" to "1"), rows(activity))

        // "swam" matches only the second record's text, so exactly one key should remain.
        activity.findViewById<EditText>(R.id.search_et).setText("swam")
        await("search result") { rows(activity).keys == setOf("swam 1 km") }
    }
}
