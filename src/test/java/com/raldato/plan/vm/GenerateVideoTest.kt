/*
 * Tests the generate-video action on a plan's detail screen. A plan and four records are inserted
 * locally and their pictures are served by the fake server. Picking the menu item must give the
 * composer one text sticker per record of this plan, newest first, and one picture sticker per
 * image. The free-use count in settings picks the path: at 3 the composer runs, at 4 an upgrade
 * dialog shows and nothing reaches the composer. VideoEditor's sticker list is static shared
 * state, so it is cleared between the two runs.
 */
package com.raldato.plan.vm

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.GsonUtils
import com.effective.com.service.media.composer.VideoEditor
import com.raldato.plan.R
import com.raldato.plan.await
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordAttributes
import com.raldato.plan.data.bean.RecordMedia
import com.raldato.plan.idleMain
import com.raldato.plan.loadHomeState
import com.raldato.plan.server
import com.raldato.plan.signIn
import com.raldato.plan.startedBy
import com.raldato.plan.ui.activity.PlanDetailActivity
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.utils.PlanCreator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream

/** "Generate video" from a plan's menu: the composer gets the plan's records and pictures; non-VIP uses are counted. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GenerateVideoTest {

    /**
     * Milliseconds in a day, used to place records on earlier days.
     */
    private val day = 86_400_000L

    /**
     * recordId joins plan id and date, so records are unique per plan and day. attributes hold
     * JSON of the text and one media entry per image URL.
     */
    private fun record(uid: String, planId: String, date: Long, text: String, images: List<String>) = Record().apply {
        recordId = "$planId-$date"; userId = uid; this.planId = planId; clockInDate = date; createTime = date // updateTime 0: kept on the device
        attributes = GsonUtils.getJsonString(RecordAttributes().apply { content = text; medias = images.map { RecordMedia().apply { url = it } } })
    }

    /**
     * Returns the image's URL on the fake server and registers an unfilled 72 by 128 PNG under the
     * same path, so the app can download it.
     */
    private fun image(name: String) = (server.baseUrl() + "planfile/img/$name.png").also {
        server.store().uploads["planfile/img/$name.png"] =
            ByteArrayOutputStream().also { Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /**
     * Opens the more menu, finds the sheet by the tag it is shown under, and taps generate video.
     * Idling the main looper after each click lets the sheet attach and the click's work run.
     */
    private fun generate(detail: Activity) {
        detail.findViewById<View>(R.id.iv_more).performClick()
        idleMain()
        val sheet = (detail as FragmentActivity).supportFragmentManager.findFragmentByTag("PlanOptionSheetDialog") as DialogFragment
        sheet.requireView().findViewById<View>(R.id.tv_generate_video).performClick()
        idleMain()
    }

    @Test
    fun theComposerGetsThePlansRecordsAndPicturesAndANonVipHasFourFreeUses() {
        val uid = signIn("13800001113")
        loadHomeState()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val today = DateUtils.getTodayBegin()
        // createTime five days back puts every record inside the plan's life; frequency 127 makes
        // the plan due every day.
        val plan = PlanInfo().apply { planId = PlanCreator.generateId(uid, today); creatorId = uid; title = "Run"; createTime = today - 5 * day; updateTime = today; frequency = 127 }
            .also { Repository.get().insertPlan(it) }
        val pics = listOf(image("a"), image("b"), image("c"))
        // The record for "other" must be left out, and the empty record must still count, as the
        // expected texts below check.
        Repository.get().insertRecords(listOf(
            record(uid, plan.planId!!, today - 2 * day, "ran 2 km", listOf(pics[0])),
            record(uid, plan.planId!!, today, "ran 4 km", listOf(pics[1], pics[2])),
            record(uid, plan.planId!!, today - day, "", emptyList()),
            record(uid, "other", today, "swam", emptyList())))
        // With 3 uses recorded, this run stays under the limit.
        Repository.get().updateSettingSync("generate_video_free_count", "3")
        val detail = Robolectric.buildActivity(PlanDetailActivity::class.java, startedBy { PlanDetailActivity.start(it, plan) }).setup().get()
        val vm = androidx.lifecycle.ViewModelProviders.of(detail).get(PlanDetailVM::class.java)
        // Three records are expected because the fourth belongs to another plan.
        await("records shown") { vm.recordListviewLd().value?.size == 3 }

        generate(detail)
        // every record and picture reaches the composer before encoding, which (MediaCodec/EGL) needs a device
        await("stickers made") { VideoEditor.stickerItemList.count { it.text != null } == 3 }
        assertEquals(0, vm.composeVideoResult.value)
        val texts = VideoEditor.stickerItemList.mapNotNull { it.text }
        val dot = { d: Long -> DateUtils.getDotDateString(d) }
        // Newest first, with two spaces between date and text. The record with empty content falls
        // back to the text 打卡.
        assertEquals(listOf("${dot(today)}  ran 4 km", "${dot(today - day)}  打卡", "${dot(today - 2 * day)}  ran 2 km"), texts)
        // Three pictures: one from the oldest record and two from today's.
        assertEquals(3, VideoEditor.stickerItemList.count { it.matrix != null })

        // At 4 the limit is reached, so this run must be refused. Clearing the editor first makes
        // the empty-list check below meaningful.
        Repository.get().updateSettingSync("generate_video_free_count", "4")
        VideoEditor.clear()
        generate(detail)
        await("upgrade offered") { (ShadowDialog.getLatestDialog() as? DefaultAlertDialog)?.isShowing == true }
        // The dialog's title must be the upgrade string, and no sticker may have been made.
        assertEquals(detail.getString(R.string.update_vip), ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(R.id.tv_title).text.toString())
        assertEquals(0, VideoEditor.stickerItemList.size)
    }
}
