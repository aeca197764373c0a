/*
 * Tests two WeChat share paths, with the account SDK replaced by a delegate that captures what
 * would be sent. The poster test serves a solid blue image as the share asset, lets ShareUtils
 * draw the poster, and decodes a QR code from its pixels to check the invite link for the plan and
 * user. The invite test opens PlanCreateSuccessActivity for a plan with an asset id and checks the
 * icon bytes it sends. Native graphics mode is used because both checks read real pixels.
 */
package com.raldato.plan.utils

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import com.effective.android.service.account.AccountSdk
import com.raldato.plan.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.raldato.plan.Sdks
import com.raldato.plan.await
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.loadHomeState
import com.raldato.plan.server
import com.raldato.plan.signIn
import com.raldato.plan.startedBy
import com.raldato.plan.ui.activity.PlanCreateSuccessActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The plan's share poster, as PlanMoreSheetDialog asks for it, is drawn with the QR code of the plan's invite link;
 * an invite from PlanCreateSuccessActivity reaches WeChat with the plan's icon.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareUtilsTest {

    @Test
    fun posterCarriesTheQrCodeOfThePlanLink() {
        val uid = signIn("13800000915")
        val image = File(org.robolectric.RuntimeEnvironment.getApplication().cacheDir, "share.png")
        // A 40 by 40 blue PNG is written to the cache and listed by its local path as the first
        // share asset on the app-init response.
        image.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.store().appInit.add("shareAssetsList", JsonArray().apply { add(JsonObject().apply { addProperty("url", image.absolutePath) }) })
        // Home state is loaded after the asset is added, so the app-init data it reads includes
        // it.
        loadHomeState()
        var poster: Bitmap? = null
        val wx = Sdks.account
        // Kotlin's by delegation forwards every AccountSdk call to the saved SDK except this
        // override, which keeps the poster instead of sending it.
        Sdks.account = object : AccountSdk by wx {
            override fun sendWxSessionMoment(bitmap: Bitmap, imgPath: String?) { poster = bitmap }
        }
        val plan = PlanInfo().apply { planId = "p_share_1"; title = "Guitar"; type = 2 }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShareUtils.sharePlanMoment(activity, plan, CompositeDisposable())
        // The poster is drawn asynchronously, so the test polls until the captured bitmap is set.
        await("poster drawn") { poster != null }

        val p = poster!!
        // getPixels copies ARGB ints row by row with a stride equal to the width, which is the
        // layout RGBLuminanceSource reads.
        val pixels = IntArray(p.width * p.height).also { p.getPixels(it, 0, p.width, 0, 0, p.width, p.height) }
        // TRY_HARDER makes the reader search harder for the code inside the larger poster; decode
        // throws if no code is found, which fails the test.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(p.width, p.height, pixels))),
            mapOf(DecodeHintType.TRY_HARDER to true)).text
        // The link must carry the plan id and the signed-in user's id as query parameters.
        assertEquals("https://invite.example/app.jsp?action=invitation&planId=p_share_1&userId=$uid", text)
    }

    @Test
    fun inviteFromTheCreatedScreenSendsThePlanIconToWeChat() {
        signIn("13800000918")
        loadHomeState()
        var icon: ByteArray? = null
        val wx = Sdks.account
        Sdks.account = object : AccountSdk by wx {
            // Only the icon bytes are kept; the wait below ends once they arrive.
            override fun sendWxSessionPlanInvite(url: String, nickname: String, planName: String, planIcon: ByteArray, isMoment: Boolean) { icon = planIcon }
        }
        val plan = PlanInfo().apply { planId = "p_invite_1"; title = "Swim"; type = 2; assetId = "5" }
        val success = Robolectric.buildActivity(PlanCreateSuccessActivity::class.java, startedBy { PlanCreateSuccessActivity.start(it, plan) }).setup().get()
        success.findViewById<View>(R.id.tv_invite).performClick()
        await("invite sent") { icon != null }
        // The bytes must decode as an image, and its centre pixel is compared as an ARGB int with
        // a fully opaque alpha byte.
        val shown = BitmapFactory.decodeByteArray(icon, 0, icon!!.size)
        assertEquals(0xFFEE5284.toInt(), shown.getPixel(shown.width / 2, shown.height / 2))
    }
}
