/*
 * Signs in as one number to create and upload a type-1 plan, then as a second number that joins it
 * and saves a clock-in record. It then signs back in as the first number and scores that record
 * with four stars through PlanDetailVM. The checks wait until the view model's total and the
 * locally loaded record both hold 4, then read the score description and the attributes JSON kept
 * in the server store.
 */
package com.raldato.plan.vm

import android.app.Application
import com.raldato.plan.await
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.RecordAttributes
import com.raldato.plan.server
import com.raldato.plan.signIn
import com.raldato.plan.utils.PlanCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A supervisor scores the executor's clock-in of a supervised plan (type 1) through PlanDetailVM, as the record's score menu does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SuperviseScoreTest {

    @Test
    fun scoreOfTheSupervisorIsShownOnTheRecordAndInThePlanTotal() {
        val supervisor = signIn("13800000913")
        val plan = PlanInfo().apply { planId = PlanCreator.generateId(supervisor, System.currentTimeMillis()); creatorId = supervisor; title = "Piano"; type = 1 }
        assertEquals(0, Repository.get().uploadPlan(plan).blockingFirst().errorCode)

        signIn("13800000914")
        assertTrue(Repository.get().joinPlan(plan.planId!!).blockingFirst().isSuccess)
        val id = Repository.get().savePlanRecord(plan.planId!!, RecordAttributes().apply { content = "scales" }, plan.nowClockDate()).blockingFirst().first!!.recordId!!

        server.store().smsSent.remove("13800000913") // else signIn would send the first login's spent code
        signIn("13800000913")
        val record = Repository.get().getPlanRecordsV2(plan.planId!!, 1, 1, null).blockingFirst().single { it.recordId == id }
        val vm = PlanDetailVM()
        vm.scoreStar(plan, record, 4)
        await("score total") { vm.scoreStar.value == 4 }
        await("score stored") { Repository.get().loadRecordById(id)?.loadAttributes()?.supervise?.superviseStar == 4 }
        assertEquals("好", Repository.get().loadRecordById(id)!!.loadAttributes()!!.supervise!!.getScoreDesc())
        // The server store keeps the attributes as one JSON string under clockin_attributes, so
        // this check looks for the snake_case key and its value as a substring.
        assertTrue(server.store().records[id]!!["clockin_attributes"].asString.contains("\"supervise_star\":4"))
    }
}
