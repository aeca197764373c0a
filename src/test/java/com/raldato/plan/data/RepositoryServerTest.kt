/*
 * Runs Repository end to end against the server, using the shared signIn and await helpers. The
 * first test creates a plan through CreatePlanActivityVM. It checks that the plan is stored
 * locally, marked uploaded and present on the server. After a local delete,
 * PlanFragmentVM.loadMyPlans restores it. The second test drops the user's token on the server and
 * checks that the failure reaches the caller as KICK_LOGIN_101.
 */
package com.raldato.plan.data

import android.app.Application
import com.raldato.plan.await
import com.raldato.plan.data.bean.PlanExt
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.constant.AppConstant
import com.raldato.plan.server
import com.raldato.plan.signIn
import com.raldato.plan.utils.PlanCreator
import com.raldato.plan.vm.CreatePlanActivityVM
import com.raldato.plan.vm.PlanFragmentVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Repository against the stand-in server, through the view models that call it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RepositoryServerTest {

    private val repo get() = Repository.get()

    @Test
    fun createdPlanIsStoredUploadedAndSyncsBackThroughMyPlans() {
        val uid = signIn("13800000002")
        val now = System.currentTimeMillis()
        // as CreatePlanActivity.initData fills a new plan
        val plan = PlanInfo().apply { planId = PlanCreator.generateId(uid, now); creatorId = uid; createTime = now; updateTime = now; title = "Read 20 pages" }
        val vm = CreatePlanActivityVM()
        // Every emission of createLd is collected, so the exact-list assertion below also fails if
        // it emits more than one result.
        val created = ArrayList<Boolean>()
        vm.createLd().observeForever { created.add(it) }
        vm.createPlan(plan, PlanExt().apply { extPlanId = plan.planId })
        await("plan created") { created.isNotEmpty() }

        assertEquals(listOf(true), created)
        // isUpload is true on the local row only once the server has taken the plan.
        assertTrue(repo.loadPlanSync(plan.planId!!)!!.isUpload)
        val onServer = server.store().plans[plan.planId]!!
        assertEquals("Read 20 pages", onServer["planName"].asString)
        assertEquals(uid, onServer["creatorId"].asString)

        // lost locally (a new install): the plan list sync brings it back
        repo.deletePlan(plan)
        assertNull(repo.loadPlanSync(plan.planId!!))
        PlanFragmentVM().loadMyPlans()
        await("plan synced back") { repo.loadPlanSync(plan.planId!!) != null }
        assertEquals("Read 20 pages", repo.loadPlanSync(plan.planId!!)!!.title)
    }

    @Test
    fun aTokenReplacedElsewhereReachesTheCallerAsKickLogin() {
        val uid = signIn("13800000003")
        // Dropping every token mapped to uid leaves the client holding a token the server no
        // longer accepts.
        server.store().tokens.values.removeIf { it == uid }
        // blockingFirst rethrows the stream's error, and runCatching keeps it so that its message
        // can be compared.
        val error = runCatching { repo.getMyPlans("").blockingFirst() }.exceptionOrNull()
        assertEquals(AppConstant.KICK_LOGIN_101, error?.message)
    }
}
