/*
 * Drives a camera-only plan's clock-in under Robolectric, from the detail screen's tap to the
 * image shown on PlanCheckActivity. tapClockIn signs in, stores the plan, opens its detail, taps
 * clock-in and returns the detail together with the activity-for-result it started. Each test then
 * answers that request the way its camera would: the system-camera test writes a JPEG through the
 * EXTRA_OUTPUT content Uri, and the dual-camera test runs DualCameraActivity, composes two
 * generated shots and saves them with its finish button. checkShows must follow tapClockIn,
 * because it reads the next activity the same detail starts after it receives the camera's result.
 */
package com.raldato.plan.ui.activity

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.effective.com.service.media.dual.DualCameraActivity
import com.raldato.plan.R
import com.raldato.plan.await
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanInfoAttributes
import com.raldato.plan.idleMain
import com.raldato.plan.loadHomeState
import com.raldato.plan.signIn
import com.raldato.plan.startedBy
import com.raldato.plan.ui.adapter.ImagePreviewAdapter
import com.raldato.plan.utils.CameraUtils
import com.raldato.plan.utils.PlanCreator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/** A camera-only plan (forcePic + onlyCamera): the picture taken goes from the camera to PlanCheckActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlanDetailCameraTest {

    /**
     * A getter, so the application is looked up on each access and each test gets the instance
     * Robolectric created for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the detail of a camera-only plan, taps clock-in and returns the detail with the camera it asked for. */
    private fun tapClockIn(phone: String, mode: Int): Pair<Activity, org.robolectric.shadows.ShadowActivity.IntentForResult> {
        // The returned uid becomes both the plan's creator and the seed of its id.
        val uid = signIn(phone)
        loadHomeState()
        // CAMERA is granted on the shadow application before the detail is built, so a permission
        // check made on the tap finds it already held.
        shadowOf(app).grantPermissions(CAMERA)
        val now = System.currentTimeMillis()
        val plan = PlanInfo().apply {
            planId = PlanCreator.generateId(uid, now); creatorId = uid; title = "Photo"; createTime = now; updateTime = now; frequency = 127
            // Both tests use this mode to pick the camera: 0 leads to request 102 (system camera)
            // and 1 leads to request 104 (dual camera), as the tests assert.
            attributes = PlanInfoAttributes().apply { forcePic = true; onlyCamera = true; cameraMode = mode }
        }.also { Repository.get().insertPlan(it) }
        val detail = Robolectric.buildActivity(PlanDetailActivity::class.java, startedBy { PlanDetailActivity.start(it, plan) }).setup().get()
        // Drains the main looper so the detail has loaded and bound the plan before the button is
        // clicked.
        idleMain()
        detail.findViewById<View>(R.id.tv_plan_check).performClick()
        // The first queued start-for-result after the click is taken to be the camera request.
        return detail to shadowOf(detail).nextStartedActivityForResult
    }

    /** The detail gets the camera's result and opens the clock-in, which shows [file]. */
    private fun checkShows(detail: Activity, camera: Intent, code: Int, file: File) {
        // The result Intent is empty, so the image has to come from the file the detail chose
        // before the camera opened, not from the result data.
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, Intent())
        // The detail reacts to the camera result by starting PlanCheckActivity for result, and
        // that intent is taken from the queue here.
        val check = shadowOf(detail).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(PlanCheckActivity::class.java, check.intent).setup().get()
        // single() fails unless the preview holds exactly one image.
        val shown = (activity.findViewById<RecyclerView>(R.id.recycler_view).adapter as ImagePreviewAdapter).data.single()
        assertEquals(file.absolutePath, shown.imagePath)
        // For 102 the test wrote a 64×48 bitmap, so the width is 64; for 104 the expected 120 is
        // the width of the 120×160 back shot, so the composite keeps the back shot's width.
        assertEquals(if (code == 102) 64 else 120, shown.imageWidth)
    }

    /**
     * Writes a solid w×h JPEG at quality 90 and returns the same File, so it can be passed inline
     * to makePreBitmap.
     */
    private fun photo(w: Int, h: Int, color: Int, file: File) = file.also {
        FileOutputStream(it).use { out -> Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, out) }
    }

    @Test
    fun systemCameraWritesThroughTheFileProviderAndTheFileReachesTheClockIn() {
        // Set before tapClockIn, because the output Uri is already present in the camera intent
        // once the tap returns.
        System.setProperty("java.io.tmpdir", app.cacheDir.path) // as ActivityThread sets it for an app
        // Registers one activity for ACTION_IMAGE_CAPTURE, so the package manager can resolve the
        // detail's capture intent.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.camera"; name = "Camera" } })
        val (detail, camera) = tapClockIn("13800001111", 0)
        assertEquals(102, camera.requestCode)
        // The !! fails the test if the detail sent no output Uri.
        val out = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.raldato.plan.fileprovider", out.authority)
        // Stands in for the camera app by writing a 64×48 JPEG through the content resolver to
        // that Uri; the file behind it is what getTempFile returns afterwards.
        app.contentResolver.openOutputStream(out)!!.use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        checkShows(detail, camera.intent, 102, CameraUtils.getTempFile()!!)
    }

    @Test
    fun dualCameraSavesTheCompositeAndHandsItToCameraUtils() {
        val (detail, camera) = tapClockIn("13800001112", 1)
        assertEquals(104, camera.requestCode)
        // DualCameraActivity is built from the detail's own request intent, so its result goes
        // back to that request.
        val dual = Robolectric.buildActivity(DualCameraActivity::class.java, camera.intent).setup().get()
        idleMain()
        // the two cameras are device parts: their shots are files, composed by the screen itself
        val back = photo(120, 160, Color.BLUE, File(app.cacheDir, "back.jpg"))
        val front = photo(100, 100, Color.RED, File(app.cacheDir, "front.jpg"))
        // Runs on a worker thread and is joined, so resultBp is set before its pixels are read
        // below and before the finish button saves it.
        Thread { dual.resultBp = dual.makePreBitmap(back, front) }.apply { start(); join() }
        // the front shot is inset at 0.4 of its size over the back one
        val inset = dual.resultBp!!.getPixel(20, 20); val rest = dual.resultBp!!.getPixel(60, 100)
        // In the composite, (20,20) must be red (from the front shot) and (60,100) must be blue
        // (from the back shot).
        assertTrue(Color.red(inset) > 200 && Color.blue(inset) < 50 && Color.blue(rest) > 200 && Color.red(rest) < 50)
        dual.findViewById<View>(R.id.finish_action).performClick()
        // Saving ends asynchronously, so the test polls until the activity is finishing and does
        // not assert straight after the click.
        await("composite saved") { dual.isFinishing }
        val saved = CameraUtils.getTempFileForDual()!!
        // The dual composite is placed in filesDir, unlike the system-camera file written through
        // the FileProvider.
        assertEquals(app.filesDir, saved.parentFile)
        assertEquals(Activity.RESULT_OK, shadowOf(dual).resultCode)
        // Passing 104 makes checkShows expect a width of 120 and the saved composite's path.
        checkShows(detail, camera.intent, 104, saved)
    }
}
