/*
 * Tests text clock-ins on PlanCheckActivity for a non-VIP user, covering four plans. One is stored
 * only on the device, one forces a picture, one backs records up to the cloud, and one gets a
 * place picked from nearby ones. Each test builds a plain caller activity and lets
 * PlanCheckActivity.start launch from it. It then replays the for-result intent into a Robolectric
 * activity, fills in the text and clicks the clock button. Outcomes are checked on the fake
 * server's store and through Repository queries.
 */
package com.raldato.plan.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.await
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanInfoAttributes
import com.raldato.plan.lastToast
import com.raldato.plan.loadHomeState
import com.raldato.plan.server
import com.raldato.plan.signIn
import com.raldato.plan.texts
import com.raldato.plan.utils.PlanCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Text clock-in of a non-VIP user, started as the plan screens start it (request 16). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlanCheckActivityTest {

    /**
     * Stores a plan on the device only, with creation and update times set to now. Any upload
     * happens later, during the clock-in.
     */
    private fun localPlan(uid: String, attrs: PlanInfoAttributes?): PlanInfo {
        val now = System.currentTimeMillis()
        return PlanInfo().apply { planId = PlanCreator.generateId(uid, now); creatorId = uid; title = "Read"; createTime = now; updateTime = now; frequency = 127; attributes = attrs }
            .also { Repository.get().insertPlan(it) }
    }

    /**
     * Starts the check screen the way the plan screens do: start must ask for a result with
     * request code 16, and the replayed intent carries the plan. It returns without waiting, so
     * each caller decides whether the activity should finish.
     */
    private fun clockIn(plan: PlanInfo, text: String): Activity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PlanCheckActivity.start(caller, plan)
        val asked = shadowOf(caller).nextStartedActivityForResult
        assertEquals(16, asked.requestCode)
        val activity = Robolectric.buildActivity(PlanCheckActivity::class.java, asked.intent).setup().get()
        activity.findViewById<EditText>(R.id.et_content).setText(text)
        activity.findViewById<View>(R.id.btn_clock).performClick()
        return activity
    }

    /**
     * The server keeps records by record, so one plan's records are found by filtering on plan_id.
     */
    private fun serverRecords(planId: String?) = server.store().records.values.filter { it["plan_id"].asString == planId }

    @Test
    fun clockInOfALocalPlanUploadsThePlanButKeepsTheRecordOnTheDevice() {
        val uid = signIn("13800000011")
        loadHomeState()
        val plan = localPlan(uid, null)
        val activity = clockIn(plan, "read 20 pages")
        // The activity finishing is the sign that the clock-in has completed.
        await("clock-in done") { activity.isFinishing }

        // The extra defaults to false, so this passes only if the activity set extra_check_result
        // to true.
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("extra_check_result", false))
        // Without recordUpload, the plan reaches the server but its record does not. The record
        // lives only in the local database, holding its text and a check-in count of 1.
        assertNotNull(server.store().plans[plan.planId])
        assertEquals(0, serverRecords(plan.planId).size)
        val record = Repository.get().loadMyPlanRecords(plan.planId!!, plan.nowClockDate()).blockingFirst().single()
        assertEquals("read 20 pages", record.loadAttributes()!!.content)
        assertEquals(1, Repository.get().loadPlanStatistics(plan.planId!!)!!.checkInNum)
    }

    @Test
    fun cloudBackupSendsTheRecordAndAForcedPictureIsRequired() {
        val uid = signIn("13800000012")
        loadHomeState()
        // When a plan forces a picture and none is attached, the clock-in is refused with the
        // force-picture toast and the screen stays open.
        val forced = localPlan(uid, PlanInfoAttributes().apply { forcePic = true })
        val refused = clockIn(forced, "no photo")
        assertEquals(refused.getString(R.string.plan_clock_force_pic), lastToast())
        assertFalse(refused.isFinishing)

        // recordUpload sends the record itself to the server, where its clockin_attributes JSON
        // carries the text.
        val plan = localPlan(uid, PlanInfoAttributes().apply { recordUpload = true })
        val activity = clockIn(plan, "ran 5 km")
        await("clock-in done") { activity.isFinishing }
        assertTrue(serverRecords(plan.planId).single()["clockin_attributes"].asString.contains("ran 5 km"))
        assertEquals(1, Repository.get().loadMyPlanRecords(plan.planId!!).blockingFirst().size)
    }

    @Test
    fun placePickedAmongTheNearestOnesIsCarriedByTheClockIn() {
        val uid = signIn("13800000014")
        loadHomeState()
        val app = RuntimeEnvironment.getApplication()
        // Location and storage permissions are granted up front so picking a place raises no
        // prompt. The GPS provider is enabled and reports a fixed last known position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.2400; longitude = 121.4900 })
        }
        val plan = localPlan(uid, null)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PlanCheckActivity.start(caller, plan)
        val activity = Robolectric.buildActivity(PlanCheckActivity::class.java, shadowOf(caller).nextStartedActivityForResult.intent).setup().get()
        activity.findViewById<View>(R.id.layout_location).performClick()
        // Tapping the location layout starts SelectPoiLocationActivity for a result. Its intent is
        // replayed into a real picker.
        val pick = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(SelectPoiLocationActivity::class.java, pick.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rv_location)
        await("places listed") { texts(list).contains("陆家嘴") }
        // The adapter's first entry is dropped before comparing. What remains is the region line
        // followed by the nearby places, in order.
        assertEquals(listOf("上海市·上海市·黄浦区", "外滩", "陆家嘴", "人民广场", "上海图书馆"), picker.adapter.dataList.drop(1).map { it.title })
        // Adapter position 2 is index 1 of the list above, "外滩", which is the value the stored
        // record must carry at the end.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The picker's own result intent is delivered to the check screen with receiveResult,
        // against the request it was started for.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        activity.findViewById<View>(R.id.btn_clock).performClick()
        await("clock-in done") { activity.isFinishing }
        assertEquals("外滩", Repository.get().loadMyPlanRecords(plan.planId!!).blockingFirst().single().loadAttributes()!!.poi)
    }
}
