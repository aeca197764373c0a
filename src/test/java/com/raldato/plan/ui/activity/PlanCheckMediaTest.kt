package com.raldato.plan.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import com.raldato.plan.R
import com.raldato.plan.await
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.Record
import com.raldato.plan.loadHomeState
import com.raldato.plan.signIn
import com.raldato.plan.utils.CameraUtils
import com.raldato.plan.utils.PlanCreator
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream

/** Clock-ins that carry a photo or a recording keep them in the stored record. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlanCheckMediaTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun checkScreen(phone: String): Pair<PlanInfo, PlanCheckActivity> {
        val uid = signIn(phone)
        loadHomeState()
        val now = System.currentTimeMillis()
        val plan = PlanInfo().apply { planId = PlanCreator.generateId(uid, now); creatorId = uid; title = "Draw"; createTime = now; updateTime = now; frequency = 127 }
        Repository.get().insertPlan(plan)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PlanCheckActivity.start(caller, plan)
        return plan to Robolectric.buildActivity(PlanCheckActivity::class.java, shadowOf(caller).nextStartedActivityForResult.intent).setup().get()
    }

    private fun clockIn(plan: PlanInfo, activity: PlanCheckActivity): Record {
        activity.findViewById<View>(R.id.btn_clock).performClick()
        await("clock-in done") { activity.isFinishing }
        return Repository.get().loadMyPlanRecords(plan.planId!!).blockingFirst().single()
    }

    private fun bytes(url: String?) = app.contentResolver.openInputStream(Uri.parse(url))!!.use { it.readBytes() }

    @Test
    fun cameraPhotoIsKeptInTheRecord() {
        // as on a device, temp files go to the app's cache, which the FileProvider serves
        System.setProperty("java.io.tmpdir", app.cacheDir.path)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = ComponentName("com.example.camera", "com.example.camera.Shoot")
        shadowOf(app.packageManager).apply { addActivityIfNotPresent(camera); addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) }) }
        val (plan, activity) = checkScreen("13800000072")

        activity.findViewById<View>(R.id.layout_camera).performClick()
        val shot = shadowOf(activity).nextStartedActivityForResult
        assertEquals(102, shot.requestCode)
        val photo = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        app.contentResolver.openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(photo) }
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null)

        val media = clockIn(plan, activity).loadAttributes()!!.imageMedias!!.single()
        assertArrayEquals(photo, bytes(media.url))
    }
}
