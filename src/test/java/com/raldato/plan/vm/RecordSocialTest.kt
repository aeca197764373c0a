package com.raldato.plan.vm

import android.app.Application
import com.raldato.plan.await
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordAttributes
import com.raldato.plan.server
import com.raldato.plan.signIn
import com.raldato.plan.utils.PlanCreator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Likes and comments on a clock-in, as the plan screens send them through PlanDetailVM. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecordSocialTest {

    @Test
    fun likeUnlikeCommentAndDeleteReachTheServerAndTheStoredRecord() {
        val uid = signIn("13800000020")
        val repo = Repository.get()
        val plan = PlanInfo().apply { planId = PlanCreator.generateId(uid, System.currentTimeMillis()); creatorId = uid; title = "Swim"; type = 2 }
        assertEquals(0, repo.uploadPlan(plan).blockingFirst().errorCode)
        repo.insertPlan(plan)
        val saved = repo.savePlanRecord(plan.planId!!, RecordAttributes().apply { content = "1 km" }, plan.nowClockDate()).blockingFirst().first!!
        repo.insertRecord(saved)
        val onServer = server.store().records[saved.recordId]!!
        fun stored(): Record = repo.loadRecordById(saved.recordId!!)!!

        val vm = PlanDetailVM()
        vm.clickLike(stored())
        await("like stored") { stored().zan?.size == 1 }
        assertEquals(uid, onServer.getAsJsonArray("zan").single().asJsonObject["user_id"].asString)
        vm.clickLike(stored())
        await("like removed") { stored().zan!!.isEmpty() }
        assertEquals(0, onServer.getAsJsonArray("zan").size())

        vm.comment(stored(), null, "well done")
        await("comment stored") { stored().ping?.size == 1 }
        assertEquals("well done", onServer.getAsJsonArray("ping").single().asJsonObject["clockin_ping"].asString)
        val shown = stored()
        vm.deleteComment(shown, shown.ping!!.single())
        await("comment removed") { stored().ping!!.isEmpty() }
        assertEquals(0, onServer.getAsJsonArray("ping").size())
    }
}
