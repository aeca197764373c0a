/*
 * Tests that media attached on PlanCheckActivity end up in the stored record. The cases are a
 * camera photo, a recording handed on by AudioPopupWindow, and a longer recording from a simulated
 * microphone. Gallery pictures are covered too: one uploaded to OSS for a cloud-backed plan, and
 * one saved back to the gallery from ImagePreviewActivity. checkScreen signs in, stores a local
 * plan and opens the check screen as a caller would. clockIn presses the clock button, waits for
 * the screen to finish and returns the single stored record. Media are compared byte for byte by
 * reading the record's URL through the content resolver, with Gallery registered under the
 * MediaStore authority wherever a test needs it.
 */
package com.raldato.plan.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.os.ParcelFileDescriptor
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import com.raldato.plan.R
import com.raldato.plan.aliyun.ossService
import com.raldato.plan.audio.AudioRecordConfig
import com.raldato.plan.audio.RecordType
import com.raldato.plan.await
import com.raldato.plan.idleMain
import com.raldato.plan.ui.widget.AudioPopupWindow
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.ImageData
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanInfoAttributes
import com.raldato.plan.server
import com.effective.android.base.util.GsonUtils
import com.raldato.plan.data.bean.Record
import com.raldato.plan.lastToast
import com.raldato.plan.loadHomeState
import com.raldato.plan.startedBy
import com.raldato.plan.signIn
import com.raldato.plan.startedBy
import com.raldato.plan.utils.CameraUtils
import com.raldato.plan.utils.PlanCreator
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File

/** Clock-ins that carry a photo or a recording keep them in the stored record. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlanCheckMediaTest {
    /**
     * A getter, so each use asks Robolectric for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Returns the stored plan together with the check activity, built from the intent that
     * PlanCheckActivity.start asked a result with. When attrs is null, the plan has no attributes.
     */
    private fun checkScreen(phone: String, attrs: PlanInfoAttributes? = null): Pair<PlanInfo, PlanCheckActivity> {
        val uid = signIn(phone)
        loadHomeState()
        val now = System.currentTimeMillis()
        val plan = PlanInfo().apply { planId = PlanCreator.generateId(uid, now); creatorId = uid; title = "Draw"; createTime = now; updateTime = now; frequency = 127; attributes = attrs }
        Repository.get().insertPlan(plan)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PlanCheckActivity.start(caller, plan)
        return plan to Robolectric.buildActivity(PlanCheckActivity::class.java, shadowOf(caller).nextStartedActivityForResult.intent).setup().get()
    }

    /**
     * single() fails if the clock-in stored no record or more than one, so every test works on a
     * freshly created plan.
     */
    private fun clockIn(plan: PlanInfo, activity: PlanCheckActivity): Record {
        activity.findViewById<View>(R.id.btn_clock).performClick()
        await("clock-in done") { activity.isFinishing }
        return Repository.get().loadMyPlanRecords(plan.planId!!).blockingFirst().single()
    }

    /**
     * An 8×6 ARGB bitmap is encoded as PNG, and these bytes are the content later compared with
     * what the record points to.
     */
    private fun photo() = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    private fun bytes(url: String?) = app.contentResolver.openInputStream(Uri.parse(url))!!.use { it.readBytes() }

    @Test
    fun cameraPhotoIsKeptInTheRecord() {
        // as on a device, temp files go to the app's cache, which the FileProvider serves
        System.setProperty("java.io.tmpdir", app.cacheDir.path)
        // The camera permission is granted, and a camera activity is registered with a
        // default-category ACTION_IMAGE_CAPTURE filter so that the capture intent resolves.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = ComponentName("com.example.camera", "com.example.camera.Shoot")
        shadowOf(app.packageManager).apply { addActivityIfNotPresent(camera); addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) }) }
        val (plan, activity) = checkScreen("13800000072")

        activity.findViewById<View>(R.id.layout_camera).performClick()
        // The capture is expected under request code 102. The test writes the PNG to the Uri in
        // EXTRA_OUTPUT and returns RESULT_OK with no data, as a camera app would.
        val shot = shadowOf(activity).nextStartedActivityForResult
        assertEquals(102, shot.requestCode)
        val photo = photo()
        app.contentResolver.openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(photo) }
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null)

        // The record must hold exactly one image, and its bytes must equal the PNG written above.
        val media = clockIn(plan, activity).loadAttributes()!!.imageMedias!!.single()
        assertArrayEquals(photo, bytes(media.url))
    }

    @Test
    fun recordingHandedOnByTheAudioPopupIsKeptInTheRecord() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (plan, activity) = checkScreen("13800000073")
        // The voice layout shows AudioPopupWindow as a dialog. idleMain lets it show before it is
        // looked up.
        activity.findViewById<View>(R.id.layout_voice).performClick()
        idleMain()
        val popup = ShadowDialog.getShownDialogs().filterIsInstance<AudioPopupWindow>().single()
        // what AudioRecorder hands on when a take ends: its AAC file and the length in ms
        val aac = File(AudioRecordConfig.DEFAULT.getAacFilename(app)).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(300) { it.toByte() }) }
        // The popup's success callback is called directly with a 3500 ms length, which the
        // record's duration must later equal. Dismissing the popup then hands the take to the
        // check screen, which shows the audio view.
        popup.onRecordSuccess(aac, 3500, RecordType.AAC)
        popup.performDismiss()
        await("recording attached") { activity.findViewById<View>(R.id.record_audio_view).isShown }

        val audio = clockIn(plan, activity).loadAttributes()!!.audioMedia!!
        assertEquals(3500L, audio.duration)
        assertEquals("audio/aac", audio.mimeType)
        assertArrayEquals(aac.readBytes(), bytes(audio.url))
    }

    @Test
    fun aRecordingLongerThanASecondIsKeptWhole() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the microphone: a steady tone, delivered as fast as it is spoken (88200 bytes a second)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Each read sleeps sizeInBytes*1000/88200 ms, so a 4410-byte read takes 50 ms. It
            // fills the buffer with the byte 7 and always reports the full size as read.
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(sizeInBytes * 1000L / 88200)
                audioData.fill(7, offsetInBytes, offsetInBytes + sizeInBytes)
                return sizeInBytes
            }
        })
        val (plan, activity) = checkScreen("13800003104")
        activity.findViewById<View>(R.id.layout_voice).performClick()
        // The recording guide dialog is awaited, and its left button is pressed. After that, the
        // PCM temp file is expected to grow.
        await("recording guide") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.layout_left)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.layout_left).performClick()
        // 132300 bytes is 1.5 s at the source's 88200 bytes a second.
        val pcm = File(AudioRecordConfig.DEFAULT.getTempFilename(app))
        await("a second and a half spoken") { pcm.length() >= 132300 }
        // Dismissing the popup ends the take and hands the recording to the check screen.
        ShadowDialog.getShownDialogs().filterIsInstance<AudioPopupWindow>().single().performDismiss()
        await("recording attached") { activity.findViewById<View>(R.id.record_audio_view).isShown }

        val audio = clockIn(plan, activity).loadAttributes()!!.audioMedia!!
        // At least 1500 ms follows from the 132300 or more bytes written before stopping.
        assertTrue(audio.duration >= 1500)
        assertTrue(bytes(audio.url).size >= pcm.length()) // the encoder here copies the PCM, so all of it is in the AAC
    }

    /**
     * The system gallery, which hands ImagePickerActivity's pictures on as content://media Uris and, as from
     * Android 10, takes a new picture by name and folder, refusing a path (_data), and its bytes through its Uri.
     */
    class Gallery : ContentProvider() {
        /**
         * Any Uri is served from cacheDir/gallery/, named by its last path segment. So .../media/7
         * maps to gallery/7, and .../8 maps to gallery/8.
         */
        override fun openFile(uri: Uri, mode: String) = ParcelFileDescriptor.open(File(context!!.cacheDir, "gallery/" + uri.lastPathSegment), ParcelFileDescriptor.parseMode(mode))
        override fun onCreate() = true
        /**
         * Queries return no cursor, so this provider answers only file opens and inserts.
         */
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        /**
         * Inserts carrying a _data path are refused, and every insert answers with id 8 appended.
         * That is why the save test reads the picture back through .../8.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            require(!values!!.containsKey(MediaStore.MediaColumns.DATA)) { "Mutation of _data is not allowed." }
            return ContentUris.withAppendedId(uri, 8)
        }
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun galleryPictureOfACloudBackedPlanIsUploadedToOss() {
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // recordUpload makes this clock-in send the record to the server, and the picture ends up
        // among the server's uploads.
        val (plan, activity) = checkScreen("13800000075", PlanInfoAttributes().apply { recordUpload = true })
        ossService.init(app) // as LaunchingInitUtil.afterAgreeing does
        // Image 7's bytes are placed at cacheDir/gallery/7, where Gallery.openFile looks for them.
        val file = File(app.cacheDir, "gallery/7").apply { parentFile!!.mkdirs(); writeBytes(photo()) }
        // Describes the chosen picture the way the picker hands it back, with its content Uri,
        // path, size and mime type.
        val picked = ImageData().apply {
            imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7).toString()
            imageName = "7.png"; imagePath = file.path; imageWidth = 8; imageHeight = 6; imageMimeType = "image/png"
        }
        activity.findViewById<View>(R.id.layout_pic).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(101, pick.requestCode)
        // After checking request code 101, the result is returned with the picked list as JSON
        // under extra_img_list.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("extra_img_list", GsonUtils.getJsonString(listOf(picked))))

        // The URL saved locally must appear in the attributes sent to the server. It must also end
        // with the key of the one upload the server holds, whose content must not be empty.
        val url = clockIn(plan, activity).loadAttributes()!!.imageMedias!!.single().url!!
        val sent = server.store().records.values.single { it["plan_id"].asString == plan.planId }["clockin_attributes"].asString
        assertTrue(sent.contains(url))
        val uploaded = server.store().uploads.entries.single()
        assertTrue(url.endsWith(uploaded.key) && uploaded.value.isNotEmpty())
        // saved from the preview that a record's picture opens (PlanRecordVH.imagePreview)
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, startedBy { ImagePreviewActivity.start(it, listOf(ImageData().apply { imageUri = url }), 0) }).setup().get()
        preview.findViewById<View>(R.id.iv_download).performClick()
        // Both the success and the failure toast end the wait, so a failed save stops polling
        // early. Then only success passes.
        val done = listOf(preview.getString(R.string.save_success), preview.getString(R.string.save_failed))
        await("saved") { lastToast() in done }
        assertEquals(done[0], lastToast())
    }

    @Test
    fun aPreviewedPictureIsSavedToTheGallery() {
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        signIn("13800000078")
        loadHomeState()
        val picture = File(app.cacheDir, "gallery/shot.png").apply { parentFile!!.mkdirs(); writeBytes(photo()) }
        // as a record's picture opens it (PlanRecordVH)
        val intent = startedBy { ImagePreviewActivity.start(it, listOf(ImageData().apply { imageUri = Uri.fromFile(picture).toString() }), 0) }
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, intent).setup().get()
        // Saving inserts into the gallery, and Gallery answers with id 8. So the saved bytes are
        // read back through .../8 and must equal the file's bytes.
        preview.findViewById<View>(R.id.iv_download).performClick()
        await("saved") { lastToast() == app.getString(R.string.save_success) }
        assertArrayEquals(picture.readBytes(), bytes(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 8).toString()))
    }
}
