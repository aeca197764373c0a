/*
 * Runs plans end to end through the home screen against the fake server and the local Repository.
 * home signs in a phone user or a visitor and lets a callback put data on the server before
 * MainActivity starts, then waits for the plan tabs. seed and uploaded place plans on the server
 * and in the local store. The other helpers find rows, sheets, dialogs and started activities, so
 * each test taps through the screens as a user would. Assertions read the server's store, local
 * rows, the tabs' contents and, for reminders, the calendar statements recorded by the shadow
 * content resolver.
 */
package com.raldato.plan.ui.fragment

import android.app.Activity
import android.app.Application
import android.content.ContentUris
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.CalendarContract
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.tabs.TabLayout
import com.raldato.plan.R
import com.raldato.plan.await
import com.raldato.plan.data.Repository
import com.raldato.plan.data.state.PlanState
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanInfoAttributes
import com.raldato.plan.data.bean.RemindTime
import com.raldato.plan.startSdks
import com.raldato.plan.startedBy
import com.raldato.plan.idleMain
import com.raldato.plan.ui.activity.RemindTimeActivity
import com.raldato.plan.utils.CalenderRemindUtils
import com.effective.android.service.account.data.AccountRepository
import com.raldato.plan.lastToast
import com.raldato.plan.loadHomeState
import com.raldato.plan.server
import com.raldato.plan.signIn
import com.raldato.plan.ui.activity.MainActivity
import com.raldato.plan.ui.activity.PlanArrangeActivity
import com.raldato.plan.ui.activity.PlanClosedActivity
import com.raldato.plan.ui.activity.CreatePlanActivity
import com.raldato.plan.ui.activity.PlanDetailActivity
import com.raldato.plan.utils.PlanCreator
import com.raldato.plan.ui.adapter.CategoryItem
import com.raldato.plan.ui.adapter.PlanItem
import com.raldato.plan.ui.adapter.PlanTodayAdapterV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** Plans on the home screen: created as the user fills them in, edited, closed and restarted, deleted, synced. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlanLifecycleTest {
    /**
     * This is set by home; every helper that reads plans or tabs needs home to have run first.
     */
    private lateinit var main: MainActivity
    /**
     * This counter is added to the current time in uploaded, so plans made in the same millisecond
     * still pass different times to generateId.
     */
    private var seeded = 0
    /**
     * The plan fragment is looked up on each access; single() fails unless MainActivity holds
     * exactly one HomeFragment.
     */
    private val plans get() = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().planFragment

    /**
     * Returns the signed-in uid. elsewhere runs after loadHomeState but before MainActivity is
     * built, so server data it adds is present for the home screen's first load.
     */
    private fun home(phone: String?, elsewhere: (String) -> Unit = {}): String {
        val uid = if (phone != null) signIn(phone) else {
            startSdks()
            AccountRepository.get().loginByVisitor()
            // Without a phone number the account logs in as a visitor, and the uid is read only
            // once isVisitor has turned true.
            await("visitor") { Sdks.account.isVisitor }
            Sdks.account.uid
        }
        loadHomeState()
        elsewhere(uid)
        Repository.get().updateSettingSync("show_guide", "yes")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This waits for at least two child fragments, so that tab() can find the today and all
        // tabs without single() failing.
        await("plan tabs") { main.supportFragmentManager.fragments.any { it is HomeFragment } && plans.childFragmentManager.fragments.size >= 2 }
        return uid
    }

    private inline fun <reified T : Fragment> tab() = plans.childFragmentManager.fragments.filterIsInstance<T>().single()
    /**
     * The today adapter's data mixes CategoryItem headers with PlanItem rows; todayTitles keeps
     * only the plan rows.
     */
    private fun today() = (tab<PlanTodayFragment>().requireView().findViewById<RecyclerView>(R.id.rv_plan_today).adapter as PlanTodayAdapterV2).data
    private fun todayTitles() = today().filterIsInstance<PlanItem>().map { it.planAndExt.title }
    private fun allTitles() = tab<PlanAllFragment>().getAdapter().getDataList().map { it.title }
    private fun <T : Activity> open(from: Activity, forResult: Boolean = false): T {
        // Starts made for a result are recorded apart from plain starts, so the caller has to say
        // which one the screen used. The class to build is read from the intent's component.
        val intent: Intent = if (forResult) shadowOf(from).nextStartedActivityForResult.intent else shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }
    /**
     * fm defaults to the activity's manager; a fragment's child manager is passed for sheets that
     * a fragment shows itself.
     */
    private fun dialog(activity: FragmentActivity, tag: String, fm: androidx.fragment.app.FragmentManager = activity.supportFragmentManager): View {
        await(tag) { fm.findFragmentByTag(tag)?.view != null }
        return fm.findFragmentByTag(tag)!!.requireView()
    }
    private fun row(rv: RecyclerView, text: String): View {
        // A RecyclerView creates no child rows in a test until it is measured and laid out. Doing
        // this inside the wait also picks up rows added since the last try.
        await("row $text") { rv.measure(0, 0); rv.layout(0, 0, 1080, 1920); (0 until rv.childCount).any { hasText(rv.getChildAt(it), text) } }
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { hasText(it, text) }
    }
    private fun hasText(v: View, text: String): Boolean =
        (v as? TextView)?.text?.toString() == text || (v is ViewGroup && (0 until v.childCount).any { hasText(v.getChildAt(it), text) })
    private fun uploaded(uid: String, name: String, more: PlanInfo.() -> Unit = {}) = PlanInfo().apply {
        // seeded++ gives each call a distinct time, for example now and now+1 for two calls in the
        // same millisecond.
        val now = System.currentTimeMillis() + seeded++
        planId = PlanCreator.generateId(uid, now); creatorId = uid; title = name; assetId = "2"; createTime = now; updateTime = now; frequency = 127
        more()
        // An errorCode of 0 is taken as a successful upload; any other value fails the test right
        // here.
        assertEquals(0, Repository.get().uploadPlan(this).blockingFirst().errorCode)
    }
    /**
     * seed marks the plan as uploaded and inserts it locally. It then waits until the plan is the
     * only title in both tabs, so it suits only a home with no other plans.
     */
    private fun seed(uid: String, name: String, more: PlanInfo.() -> Unit = {}) = uploaded(uid, name, more).apply {
        isUpload = true
        Repository.get().insertPlan(this)
        await("$name listed") { allTitles() == listOf(name) && todayTitles() == listOf(name) }
    }
    private fun planOption(from: Activity, row: View, option: Int) {
        // Taps the row's content view when the row has one, and otherwise the row itself; either
        // tap must start PlanDetailActivity.
        row.findViewById<View>(R.id.content)?.performClick() ?: row.performClick()
        val detail = open<PlanDetailActivity>(from)
        await("plan detail") { detail.viewModel.planDetailLd().value != null }
        detail.findViewById<View>(R.id.iv_more).performClick()
        val sheet = dialog(detail, "PlanOptionSheetDialog").findViewById<View>(option)
        // The option must be visible before it is tapped, so a sheet that hid it fails here rather
        // than in some later wait.
        assertEquals(View.VISIBLE, sheet.visibility)
        sheet.performClick()
    }
    /** A reminder added on [remind]'s screen: +, the sheet's [day] option, the time dialog's current time. */
    private fun addReminder(remind: FragmentActivity, day: Int) {
        remind.findViewById<View>(R.id.fl_add).performClick()
        // day is an index into the sheet's option list; these tests use 0 for every day and 1 for
        // weekdays.
        dialog(remind, "SimpleOptionSheet").findViewById<ViewGroup>(R.id.layout_option).getChildAt(day).performClick()
        dialog(remind, "PickNormalTimeDialog").findViewById<View>(R.id.tv_done).performClick()
    }
    /** What [open] returns, once the reminder screen it opens has saved the server's reminders of [planId]. */
    private fun <T> afterSync(planId: String, open: () -> T): T {
        val reads = AtomicInteger() // one read now, one more once the screen has saved the server's reminders
        // The subscription counts each emission of this plan's reminder query until it is
        // disposed.
        val watch = Repository.get().loadRemindTimeByPlan(planId).subscribe { reads.incrementAndGet() }
        await("reminders read") { reads.get() == 1 }
        // open runs between the first count and the second, so the screen it returns has already
        // written the server's reminders locally.
        return open().also { await("server's reminders saved") { reads.get() == 2 }; watch.dispose() }
    }
    private fun confirm() {
        // The wait is for the newest dialog that has a tv_right button, so an unrelated dialog
        // shown last does not pass.
        await("confirmation") { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.tv_right) != null } == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_right).performClick()
    }

    @Test
    fun planFilledInByTheUserShowsInTodayAndAllTabsAndEditingChangesIt() {
        val uid = home("13800000610")
        // a phone lets the user grant only what the manifest declares
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*main.packageManager.getPackageInfo(main.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        plans.requireView().findViewById<View>(R.id.fl_add).performClick()
        // The plan-type sheet is shown by the plan fragment, so the search uses its child manager.
        dialog(main, "SelectPlanTypeDialog", plans.childFragmentManager).findViewById<View>(R.id.fl_my).performClick()
        val model = open<FragmentActivity>(main)
        model.findViewById<View>(R.id.fl_create_custom).performClick()
        // The create screen is started for a result, which the RESULT_OK check below depends on.
        val create = open<FragmentActivity>(model, true)
        create.findViewById<View>(R.id.tv_finish).performClick()
        // With an empty title the save is refused with a toast and the create screen stays open.
        assertEquals("标题不能为空", lastToast())
        assertFalse(create.isFinishing)
        create.findViewById<EditText>(R.id.et_name).setText("Morning run")
        val frequency = create.findViewById<View>(R.id.plan_option_frequency)
        // Tab 1 of the frequency picker with 3 typed in is stored as frequencyType 1 and frequency
        // 3, as checked below.
        frequency.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view.performClick()
        frequency.findViewById<ViewGroup>(R.id.container).getChildAt(1).findViewById<EditText>(R.id.et_input).setText("3")
        // The wait is for more than one category so that index 1 exists; the stored categoryId
        // later confirms that this choice was kept.
        await("categories") { PlanState.categoryList.size > 1 }
        val category = PlanState.categoryList[1]
        row(create.findViewById<View>(R.id.plan_group_option).findViewById(R.id.recycler_view), category.name!!).findViewById<View>(R.id.content).performClick()

        create.findViewById<View>(R.id.ll_remind).performClick()
        val remind = open<FragmentActivity>(create, true)
        addReminder(remind, 0)
        // The create screen shows the reminder count, here 1, once the reminder screen has passed
        // the reminder back.
        await("reminder shown") { create.findViewById<TextView>(R.id.tv_remind).text == create.getString(R.string.plan_remind_time, 1) }
        remind.finish()

        create.findViewById<View>(R.id.tv_finish).performClick()
        await("created") { create.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
        // The only server plan whose creatorId is this user is the one just created, so its planId
        // is taken from the store.
        val planId = server.store().plans.values.single { it["creatorId"].asString == uid }["planId"].asString
        val stored = Repository.get().loadPlanSync(planId)!!
        assertTrue(stored.isUpload)
        assertEquals(listOf(1, 3), listOf(stored.frequencyType, stored.frequency))
        assertEquals(category.id, Repository.get().loadPlanExt(planId)!!.categoryId)
        assertEquals(1, Repository.get().loadRemindTimeByPlanSync(planId).size)
        // The server keeps reminders under the key planId|uid, with one array for each pair of
        // plan and user.
        await("reminder on the server") { server.store().reminders["$planId|$uid"]?.asJsonArray?.size() == 1 }
        await("in today and all tabs") { todayTitles() == listOf("Morning run") && allTitles() == listOf("Morning run") }
        // The first today entry is the header of the chosen category, ahead of the plan's row.
        assertEquals(category.id, (today()[0] as CategoryItem).category.id)

        row(tab<PlanAllFragment>().requireView().findViewById(R.id.rv_plan_all), "Morning run").findViewById<View>(R.id.tv_edit).performClick()
        val edit = open<FragmentActivity>(main)
        edit.findViewById<EditText>(R.id.et_name).setText("Evening run")
        val times = edit.findViewById<View>(R.id.plan_option_frequency).findViewById<ViewGroup>(R.id.container).getChildAt(1).findViewById<EditText>(R.id.et_input)
        times.setText("0") // refused first; the next good save still renames the reminder
        edit.findViewById<View>(R.id.tv_finish).performClick()
        // Zero times is refused with a toast and the edit screen stays open; the save after it
        // uses the corrected value.
        assertEquals("请选择打卡频次", lastToast())
        times.setText("3")
        edit.findViewById<View>(R.id.tv_finish).performClick()
        await("edited") { edit.isFinishing }
        assertEquals("Evening run", server.store().plans[planId]!!["planName"].asString)
        val edited = Repository.get().loadPlanSync(planId)!!
        assertEquals(listOf("Evening run", 1, 3), listOf(edited.title, edited.frequencyType, edited.frequency))
        assertEquals(category.id, Repository.get().loadPlanExt(planId)!!.categoryId)
        // The new name must reach both tabs and the stored reminder's planName, even though an
        // earlier save was refused.
        await("renamed in both tabs and the reminder") { todayTitles() == listOf("Evening run") && allTitles() == listOf("Evening run")
            && Repository.get().loadRemindTimeByPlanSync(planId).single().planName == "Evening run" }
    }

    @Test
    fun theDaySheetAndTimePickerOpenWhenTheReminderScreenTurnsCloseAndTheScreenStillAdds() {
        val uid = home("13800003102")
        val plan = seed(uid, "Cello")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*main.packageManager.getPackageInfo(main.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        val detail = Robolectric.buildActivity(PlanDetailActivity::class.java, startedBy { PlanDetailActivity.start(it, plan) }).setup().get()
        await("plan detail") { detail.viewModel.planDetailLd().value != null }
        // rv_list is measured and laid out so that its layout_remind_time row exists and can be
        // clicked.
        detail.findViewById<RecyclerView>(R.id.rv_list).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        detail.findViewById<View>(R.id.layout_remind_time).performClick()
        val screen = Robolectric.buildActivity(RemindTimeActivity::class.java, shadowOf(detail).nextStartedActivityForResult.intent).setup()
        screen.get().findViewById<View>(R.id.fl_add).performClick()
        dialog(screen.get(), "SimpleOptionSheet")
        screen.recreate() // the phone is turned with the day sheet open
        idleMain()
        // After recreation the new activity's manager holds no fragment under the sheet's tag, so
        // the sheet is dropped rather than restored.
        assertNull(screen.get().supportFragmentManager.findFragmentByTag("SimpleOptionSheet"))
        screen.get().findViewById<View>(R.id.fl_add).performClick()
        dialog(screen.get(), "SimpleOptionSheet").findViewById<ViewGroup>(R.id.layout_option).getChildAt(0).performClick()
        dialog(screen.get(), "PickNormalTimeDialog")
        screen.recreate() // and with the time picker open
        idleMain()
        // The same holds for the time picker after the second recreation.
        assertNull(screen.get().supportFragmentManager.findFragmentByTag("PickNormalTimeDialog"))
        addReminder(screen.get(), 0)
        // Only the add made after both recreations reaches the server, so it holds exactly one
        // reminder.
        await("reminder on the server") { server.store().reminders["${plan.planId}|$uid"]?.asJsonArray?.size() == 1 }
    }

    @Test
    fun aReminderSyncedOnItsScreenKeepsItsCalendarEventForRenameAndSwitchOff() {
        val uid = home("13800002400")
        val plan = seed(uid, "Piano")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*main.packageManager.getPackageInfo(main.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        val calendar = shadowOf(main.contentResolver) // no calendar provider here: the resolver records what the app asks of it
        // Each call opens a fresh edit screen from the Piano row of the all tab.
        val edit = { row(tab<PlanAllFragment>().requireView().findViewById(R.id.rv_plan_all), "Piano").findViewById<View>(R.id.tv_edit).performClick(); open<FragmentActivity>(main) }
        val first = edit()
        first.findViewById<View>(R.id.ll_remind).performClick()
        val remind = open<FragmentActivity>(first, true)
        addReminder(remind, 0)
        await("reminder on the server") { server.store().reminders["${plan.planId}|$uid"]?.asJsonArray?.size() == 1 }
        // The event's uri is built from the eventId stored with the local reminder; the update and
        // delete below must both target it.
        val event = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Repository.get().loadRemindTimeByPlanSync(plan.planId!!).single().eventId)
        assertTrue(calendar.insertStatements.any { it.uri == CalendarContract.Events.CONTENT_URI && it.contentValues[CalendarContract.Events.TITLE] == "Piano" })
        remind.finish()

        // A second reminder screen, opened after the server's reminders were saved locally; it
        // stays open for the switch tap at the end.
        val synced = afterSync(plan.planId!!) { first.findViewById<View>(R.id.ll_remind).performClick(); open<FragmentActivity>(first, true) }
        first.finish()

        val rename = edit()
        await("reminder loaded") { rename.findViewById<TextView>(R.id.tv_remind).text == rename.getString(R.string.plan_remind_time, 1) }
        rename.findViewById<EditText>(R.id.et_name).setText("Viola")
        rename.findViewById<View>(R.id.tv_finish).performClick()
        await("event renamed") { calendar.updateStatements.any { it.contentValues[CalendarContract.Events.TITLE] == "Viola" } }
        // Exactly one update renames the event, and it targets the uri of the saved event rather
        // than a new one.
        assertEquals(listOf(event), calendar.updateStatements.filter { it.contentValues[CalendarContract.Events.TITLE] == "Viola" }.map { it.uri })

        // The row is found by the new name, so this reminder screen shows the rename. Switching it
        // off must delete the same event.
        row(synced.findViewById(R.id.recycler_view), "Viola").findViewById<View>(R.id.layout_switch).performClick()
        await("event deleted") { calendar.deleteStatements.isNotEmpty() }
        assertEquals(listOf(event), calendar.deleteStatements.map { it.uri })
    }

    @Test
    fun aReminderSetForTaKeepsItsMarkAfterASyncAndEachMembersRemindersStayTheirOwn() {
        val a = signIn("13800002500")
        loadHomeState()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        val plan = PlanInfo().apply { planId = PlanCreator.generateId(a, System.currentTimeMillis()); creatorId = a; title = "Piano scales"; type = 1; assetId = "2"; frequency = 127 }
        assertEquals(0, Repository.get().uploadPlan(plan).blockingFirst().errorCode)
        val b = signIn("13800002501")
        // B joins A's plan, so both users can hold reminders on it.
        assertTrue(Repository.get().joinPlan(plan.planId!!).blockingFirst().isSuccess)
        // Returns the count of reminders on the server under one user's planId|uid key, or null
        // when that user has none.
        val onServer = { uid: String -> server.store().reminders["${plan.planId}|$uid"]?.asJsonArray?.size() }
        // Returns the size of the taRemind array in the plan's attributes on the server, or null
        // when the attributes or the array are missing.
        val taRemind = { server.store().plans[plan.planId]!!["attributes"]?.asJsonObject?.get("taRemind")?.asJsonArray?.size() }
        val detail = { Robolectric.buildActivity(PlanDetailActivity::class.java, startedBy { PlanDetailActivity.start(it, plan) }).setup().get()
            .also { d -> await("plan detail") { d.viewModel.planDetailLd().value != null } } }
        // Returns the started intent together with the RemindTimeActivity built from it, so the
        // caller can later pass the screen's result back.
        val reminders = { d: PlanDetailActivity ->
            d.findViewById<RecyclerView>(R.id.rv_list).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
            d.findViewById<View>(R.id.layout_remind_time).performClick()
            shadowOf(d).nextStartedActivityForResult.intent.let { it to Robolectric.buildActivity(RemindTimeActivity::class.java, it).setup().get() }
        }
        // Reads the tv_day text of each row that is laid out, in order.
        val days = { remind: RemindTimeActivity -> remind.findViewById<RecyclerView>(R.id.recycler_view).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_day).text.toString() } } }
        val own = reminders(detail()).second
        addReminder(own, 1) // B's own, on weekdays
        await("B's reminder on the server") { onServer(b) == 1 }
        own.finish()

        server.store().smsSent.remove("13800002500") // else signIn would send the first login's spent code
        signIn("13800002500")
        val supervised = detail()
        val (asked, forTa) = reminders(supervised)
        addReminder(forTa, 0) // every day, for TA
        await("A's reminder on the server") { onServer(a) == 1 }
        // The result is handed to the detail screen by hand; the plan's taRemind changes only
        // after the detail screen receives it.
        shadowOf(supervised).receiveResult(asked, Activity.RESULT_OK, shadowOf(forTa).resultIntent)
        await("TA's reminder on the plan") { taRemind() == 1 }
        forTa.finish()

        val (again, synced) = afterSync(plan.planId!!) { reminders(supervised) }
        idleMain()
        // After the sync A sees only the every-day reminder, not B's weekday one.
        assertEquals(listOf(CalenderRemindUtils.EVERYDAY), days(synced))
        val row = row(synced.findViewById(R.id.recycler_view), CalenderRemindUtils.EVERYDAY)
        // iv_ta_remind marks the reminder as set for TA, and the mark must survive the sync.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.iv_ta_remind).visibility)
        row.findViewById<View>(R.id.tv_delete).performClick()
        shadowOf(supervised).receiveResult(again, Activity.RESULT_OK, shadowOf(synced).resultIntent)
        await("TA's reminder taken off the plan") { taRemind() == 0 }
        // Deleting A's reminder leaves B's single reminder on the server unchanged.
        assertEquals(1, onServer(b))
    }

    @Test
    fun aQuickClockInTapOnTheTodayTabPlaysItsAnimationAndRecordsTheClockIn() {
        val uid = home("13800000614")
        // The plan is seeded with quick clock-in turned on in its attributes, which the tap on the
        // today row relies on.
        val plan = seed(uid, "Stretch") { attributes = PlanInfoAttributes().apply { quickClockinEnabled = true } }
        val item = row(tab<PlanTodayFragment>().requireView().findViewById(R.id.rv_plan_today), "Stretch")
        item.performClick()
        await("animation loaded") { item.findViewById<LottieAnimationView>(R.id.lottie).composition != null }
        // The main looper is moved two seconds ahead so that delayed work after the tap can run
        // before the record is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        await("clock-in recorded") { Repository.get().loadRecords(plan.planId!!).blockingFirst().size == 1 }
    }

    @Test
    fun theArrangeSwitchesAreLabelledByTheFoldingTheyTurnOn() {
        // A visitor's home is enough here, since no plan or server data is needed.
        home(null)
        PlanArrangeActivity.start(main)
        val arrange = open<FragmentActivity>(main)
        // Each switch's label is the first child of the switch's parent.
        val label = { switch: Int -> ((arrange.findViewById<View>(switch).parent as ViewGroup).getChildAt(0) as TextView).text.toString() }
        assertEquals(listOf("折叠今日已完成计划", "折叠非今日计划"), listOf(label(R.id.layout_switch_show_done), label(R.id.layout_switch_show_infrequently)))
        arrange.findViewById<View>(R.id.layout_switch_show_done).performClick()
        // Turning on the first switch shows its open marker and its detail layout.
        assertEquals(View.VISIBLE, arrange.findViewById<View>(R.id.v_open_show_done).visibility)
        assertEquals(View.VISIBLE, arrange.findViewById<View>(R.id.layout_show_done_plan_detail).visibility)
    }

    @Test
    fun closingMovesThePlanToTheClosedListAndRestartingBringsItBack() {
        val uid = home("13800000611")
        val plan = seed(uid, "Read")
        // In this sheet tv_finish is the close option, and it asks for confirmation.
        planOption(main, row(tab<PlanAllFragment>().requireView().findViewById(R.id.rv_plan_all), "Read"), R.id.tv_finish)
        confirm()
        await("closed") { allTitles().isEmpty() && todayTitles().isEmpty() }
        // closedPlans is keyed by uid and then by plan id.
        assertTrue(server.store().closedPlans[uid]!!.containsKey(plan.planId))

        PlanClosedActivity.start(main)
        val closed = open<FragmentActivity>(main)
        val list = closed.findViewById<RecyclerView>(R.id.recycler_view)
        // Opened from the closed list, the same sheet offers tv_start, which restarts the plan.
        planOption(closed, row(list, "Read"), R.id.tv_start)
        await("restarted") { allTitles() == listOf("Read") && todayTitles() == listOf("Read") }
        assertFalse(server.store().closedPlans[uid]!!.containsKey(plan.planId))
        // The closed list must empty itself once the plan is restarted.
        await("closed list emptied") { list.adapter!!.itemCount == 0 }
    }

    @Test
    fun deletingFromTheAllTabRemovesThePlanLocallyAndOnTheServer() {
        val uid = home("13800000612")
        val plan = seed(uid, "Swim")
        row(tab<PlanAllFragment>().requireView().findViewById(R.id.rv_plan_all), "Swim").findViewById<View>(R.id.tv_delete).performClick()
        confirm()
        await("deleted") { allTitles().isEmpty() && todayTitles().isEmpty() }
        assertEquals(main.getString(R.string.delete_success), lastToast())
        // The plan is gone from the local store.
        assertNull(Repository.get().loadPlanSync(plan.planId!!))
        // The server keeps the deleted plan's entry and marks it with planstate 1 instead of
        // removing it.
        assertEquals(1, server.store().plans[plan.planId]!!["planstate"].asInt)
    }

    @Test
    fun plansKeptOnTheServerReachTheTabsWithTheirClosedState() {
        // Both plans go on the server before the home screen exists, and one of them is closed, so
        // only the first sync can bring them in.
        home("13800000613") { uid ->
            uploaded(uid, "Yoga")
            assertTrue(Repository.get().closePlan(uploaded(uid, "Piano").planId!!, false).blockingFirst())
        }
        await("synced") { allTitles() == listOf("Yoga") && todayTitles() == listOf("Yoga") }
        PlanClosedActivity.start(main)
        // row waits until Piano is listed on the closed screen, and that wait is the check here.
        row(open<FragmentActivity>(main).findViewById(R.id.recycler_view), "Piano")
    }

    @Test
    fun aVisitorRenamingAPlanRenamesItsReminder() {
        val uid = home(null)
        val plan = PlanInfo().apply { planId = PlanCreator.generateId(uid, 1L); creatorId = uid; title = "Read"; assetId = "2"; frequency = 127 }
        Repository.get().insertPlan(plan)
        // The reminder is inserted straight into the local store with planName equal to the plan's
        // title; the other arguments are kept as given.
        Repository.get().insertRemindTime(RemindTime("${plan.planId}#8", plan.planId, "Read", "2", CalenderRemindUtils.EVERYDAY, "08", "00", true, 0L, false, false))
        row(tab<PlanAllFragment>().requireView().findViewById(R.id.rv_plan_all), "Read").findViewById<View>(R.id.tv_edit).performClick()
        val edit = open<FragmentActivity>(main)
        edit.findViewById<EditText>(R.id.et_name).setText("Read more")
        edit.findViewById<View>(R.id.tv_finish).performClick()
        // A visitor's rename must reach the stored reminder as well as the all tab.
        await("reminder renamed") { allTitles() == listOf("Read more") && Repository.get().loadRemindTimeByPlanSync(plan.planId!!).single().planName == "Read more" }
        assertTrue(edit.isFinishing)
    }

    @Test
    fun aSupervisePlanCreatedOnTheForOthersScreenShowsThereAtOnce() {
        home("13800000615")
        plans.requireView().findViewById<View>(R.id.fl_set_for_other).performClick()
        val forOthers = open<FragmentActivity>(main)
        val list = forOthers.supportFragmentManager.fragments.filterIsInstance<PlanForOtherFragment>().single()
        await("first load") { list.viewModel.planOtherLd().value != null }
        forOthers.findViewById<View>(R.id.fl_add).performClick()
        // Option 1 of the add sheet starts the create screen for a result.
        dialog(forOthers, "SimpleOptionSheet").findViewById<ViewGroup>(R.id.layout_option).getChildAt(1).performClick()
        val asked = shadowOf(forOthers).nextStartedActivityForResult
        val create = Robolectric.buildActivity(CreatePlanActivity::class.java, asked.intent).setup().get()
        create.findViewById<EditText>(R.id.et_name).setText("Piano practice")
        create.findViewById<View>(R.id.tv_finish).performClick()
        await("created") { create.isFinishing }
        // The create screen's result is passed back by hand, and the new plan must then be listed
        // with no reload.
        shadowOf(forOthers).receiveResult(asked.intent, shadowOf(create).resultCode, shadowOf(create).resultIntent)
        row(forOthers.findViewById(R.id.rv_for_other), "Piano practice")
    }
}
