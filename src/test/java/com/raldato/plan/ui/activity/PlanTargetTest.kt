/*
 * Covers two kinds of plan target. A countdown plan must show the days left on the today list and
 * its date on the target screen, and the target-count dialog must keep its prefilled total. A
 * supervise plan whose score already reaches its reward's target must show the reward only after a
 * clock-in, and only once. rewardReadyPlan sets this up on the test server and locally,
 * clockInFromDetail waits for the detail to sync before clocking in, and shownReward reads and
 * dismisses the shared static AchieveGoalDialog.dialog, so every later check starts with no dialog
 * showing.
 */
package com.raldato.plan.ui.activity

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.frames
import com.raldato.plan.lastStarted
import com.raldato.plan.openDetail
import com.raldato.plan.R
import com.raldato.plan.await
import com.raldato.plan.clockInFrom
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanInfoAttributes
import com.raldato.plan.data.bean.PlanTargetCount
import com.raldato.plan.data.bean.RewardInfo
import com.raldato.plan.loadHomeState
import com.raldato.plan.server
import com.raldato.plan.signIn
import com.raldato.plan.startedBy
import com.raldato.plan.ui.dialog.AchieveGoalDialog
import com.raldato.plan.ui.dialog.SingleLineEditDialog
import com.raldato.plan.ui.fragment.PlanTodayFragment
import com.raldato.plan.utils.PlanCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate

/** Plan targets: a countdown to a date, and a supervise plan's reward once its goal is reached. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlanTargetTest {

    /**
     * Builds a plan only; each caller stores it locally or uploads it itself.
     */
    private fun newPlan(uid: String, type: Int, attrs: PlanInfoAttributes) = PlanInfo().apply {
        val now = System.currentTimeMillis()
        planId = PlanCreator.generateId(uid, now); creatorId = uid; title = "Exam"; createTime = now; updateTime = now; frequency = 127
        this.type = type; attributes = attrs
    }

    @Test
    fun countdownPlanShowsTheDaysLeftToItsDate() {
        val uid = signIn("13800000812")
        loadHomeState()
        val date = LocalDate.now().plusDays(10).toString()
        // Type 0, a countdown date 10 days ahead and a target total of 30f.
        val plan = newPlan(uid, 0, PlanInfoAttributes().apply { countdownDate = date; planTargetCount = PlanTargetCount().apply { totalCount = 30f } })
        Repository.get().insertPlan(plan)

        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A bare AppCompatActivity hosts PlanTodayFragment alone, so the today list is read
        // without the rest of the home screen.
        home.supportFragmentManager.beginTransaction().add(android.R.id.content, PlanTodayFragment()).commitNow()
        // both end dates count, at any hour: today to 10 days ahead is 11
        await("countdown on the today list") { frames(); home.findViewById<TextView>(R.id.tv_countdown)?.text == "11" }

        val detail = openDetail(plan)
        // The target card appears only once the detail's list has loaded.
        await("target card") { frames(); detail.findViewById<View>(R.id.progress_layout) != null }
        var card = detail.findViewById<View>(R.id.progress_layout)
        // Climbs to the RecyclerView's direct child, the item view that carries the click
        // listener.
        while (card.parent !is RecyclerView) card = card.parent as View
        card.performClick()
        val target = Robolectric.buildActivity(PlanCountdownDetailActivity::class.java, lastStarted()).setup().get()
        assertEquals(View.VISIBLE, target.findViewById<View>(R.id.fl_count_down).visibility)
        // The target screen shows the countdown date exactly as stored.
        assertEquals(date, target.findViewById<TextView>(R.id.tv_time).text)

        // the target screen's total count dialog takes its prefilled value as it is
        val counts = Robolectric.buildActivity(PlanTargetCountActivity::class.java, startedBy { PlanTargetCountActivity.start(it, plan, 1) }).setup().get()
        counts.findViewById<View>(R.id.fl_count).performClick()
        frames()
        val dialog = counts.supportFragmentManager.findFragmentByTag("set_count") as SingleLineEditDialog
        // tv_right confirms the dialog without editing its text.
        dialog.requireView().findViewById<View>(R.id.tv_right).performClick()
        frames()
        assertFalse(dialog.isAdded)
        // "30.0" is how the Float 30f prints, so the value went through without being reformatted.
        assertEquals("30.0", counts.findViewById<TextView>(R.id.tv_count).text.toString())
    }

    /** A supervise plan I carry out myself, whose supervisor's stars already reach its reward's target. */
    private fun rewardReadyPlan(uid: String, content: String): PlanInfo {
        val repo = Repository.get()
        // Type 1 with superviseFlag 1.
        val plan = newPlan(uid, 1, PlanInfoAttributes().apply { superviseFlag = 1 })
        // errorCode 0 means the server accepted the upload.
        assertEquals(0, repo.uploadPlan(plan).blockingFirst().errorCode)
        val reward = RewardInfo().apply { rewardContent = content; targetPoints = 10 }
        // The reward's rid is the one the server assigns and returns under "rid".
        reward.rid = repo.addUpdateReward(plan.planId!!, reward).blockingFirst().data!!["rid"].asString
        // Raising the server copy's score to 10 matches targetPoints, so the goal counts as
        // reached.
        server.store().plans[plan.planId]!!.addProperty("score", 10)
        // The local copy is given the same reward and score before it is stored, so both copies
        // agree.
        return plan.apply { this.reward = reward; score = 10 }.also { repo.insertPlan(it) }
    }

    /** Opens the plan's detail, checks no reward shows yet, and clocks in from it. */
    private fun clockInFromDetail(plan: PlanInfo) {
        val detail = openDetail(plan)
        // Waits until the view model holds the plan with this reward's rid, which shows the sync
        // from the server is done.
        await("plan synced") { detail.viewModel.planDetailLd().value?.reward?.rid == plan.reward!!.rid }
        frames()
        // Even with the goal already reached, no reward dialog may show before the clock-in.
        assertFalse(AchieveGoalDialog.dialog?.isShowing == true)
        clockInFrom(detail, "chapter 3")
    }

    private fun shownReward(): CharSequence {
        // The dialog is a static field shared by all screens, so the test polls it rather than a
        // fragment.
        await("reward shown") { AchieveGoalDialog.dialog?.isShowing == true }
        return AchieveGoalDialog.dialog!!.findViewById<TextView>(R.id.tv_reward_content)!!.text.also { AchieveGoalDialog.dialog!!.dismiss() }
    }

    @Test
    fun reachingTheGoalShowsTheRewardOnce() {
        val uid = signIn("13800000813")
        loadHomeState()
        val plan = rewardReadyPlan(uid, "a film")
        clockInFromDetail(plan)
        assertEquals("a film", shownReward())
        // After the reward is shown, the server's reward state is 1.
        assertEquals(1, server.store().plans[plan.planId]!!.getAsJsonObject("reward")["state"].asInt)
        // The user setting keyed by the rid becomes "yes" once the reward has been shown.
        await("reward marked seen") { Repository.get().loadUserSetting(plan.reward!!.rid!!) == "yes" }

        val again = openDetail(plan)
        // The reopened detail must first load state 1 before the absence of the dialog means
        // anything.
        await("reached reward synced") { again.viewModel.planDetailLd().value?.reward?.state == 1 }
        frames()
        assertFalse(AchieveGoalDialog.dialog?.isShowing == true)
        // the next plan's reward is its own
        clockInFromDetail(rewardReadyPlan(uid, "a book"))
        assertEquals("a book", shownReward())
    }
}
