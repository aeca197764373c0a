package com.raldato.plan.stub

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.raldato.plan.R
import com.raldato.plan.ui.activity.SplashActivity
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.util.TimeZone

/**
 * Starts the app in its host: the stand-in server, then JhbApplication and the launcher
 * SplashActivity under Robolectric, going on as a user would (agree, phone login with the code the
 * server prints, home screen). Each screen reached is printed with its view tree and drawn to
 * target/screens/<n>-<screen>.png. Run: mvn -B test -Dtest=AppStart (README). Tests reuse its steps.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        ShadowLog.stream = System.out
        val splash = startSplash()
        show(splash)
        agree(splash)
        val login = next(splash)
        show(login)
        val main = phoneLogin(login, "13800138000")
        show(main)
        println("Reached ${main.javaClass.simpleName}")
    }

    companion object {
        lateinit var server: StubServer
        private var screens = 0

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Repository picks another host in GMT-3..GMT-8; the app's own zone is China's.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
            server = StubServer.start()
            System.setProperty("plan.server", server.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            System.clearProperty("plan.server")
            server.stop()
        }

        /** Runs the main looper until [done] holds, letting background (Rx io, network) work finish. */
        fun waitFor(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
                Thread.sleep(20)
            }
        }

        fun startSplash(): SplashActivity {
            // Robolectric hands a bound service no binder unless told: FileDownloader's service then
            // counts as unavailable, as on a device that can't start it.
            val app = RuntimeEnvironment.getApplication()
            // The login screen's video plays as a one-second clip, as the placeholder asset is.
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
            for (service in listOf("SharedMainProcessService", "SeparateProcessService")) {
                shadowOf(app).declareComponentUnbindable(
                    ComponentName(app, "com.liulishuo.filedownloader.services.FileDownloadService\$$service"))
            }
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            return splash
        }

        fun agreement(splash: SplashActivity): DialogFragment? =
            splash.supportFragmentManager.fragments.firstOrNull()
                ?.childFragmentManager?.findFragmentByTag("PrivacyAgreementDialog") as DialogFragment?

        fun agree(splash: SplashActivity) {
            waitFor("the agreement") { agreement(splash)?.view != null }
            agreement(splash)!!.requireView().findViewById<View>(R.id.tv_get).performClick()
        }

        /** The next activity the given one starts, created from the Intent it started. */
        fun next(from: Activity, timeoutMs: Long = 15_000): FragmentActivity {
            var intent: Intent? = null
            waitFor("a screen after ${from.javaClass.simpleName}", timeoutMs) {
                intent = shadowOf(from).nextStartedActivity
                intent != null
            }
            val cls = Class.forName(intent!!.component!!.className).asSubclass(FragmentActivity::class.java)
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            return activity
        }

        /** Phone login on the login screen: send the code, type the one the server printed, agree, log in. */
        fun phoneLogin(login: FragmentActivity, phone: String, code: String? = null): FragmentActivity {
            loginForm(login, phone, code)
            return next(login)
        }

        fun loginForm(login: FragmentActivity, phone: String, code: String?) {
            val form = phoneForm(login)
            form.findViewById<EditText>(R.id.account_phone_edit).setText(phone)
            if (phone.isNotEmpty()) {
                form.findViewById<View>(R.id.tv_get_sms_code).performClick()
                waitFor("the SMS code") { server.lastSmsCode(phone) != null }
            }
            form.findViewById<EditText>(R.id.sms_code_edit).setText(code ?: server.lastSmsCode(phone) ?: "")
            form.findViewById<View>(R.id.iv_check_agreement).performClick()
            form.findViewById<View>(R.id.tv_login).performClick()
        }

        /** Opens the phone login form of the login screen (its views share ids with the screen's own). */
        fun phoneForm(login: FragmentActivity): View {
            login.findViewById<View>(R.id.tv_login_mobile).performClick()
            waitFor("the phone login form") { login.supportFragmentManager.findFragmentByTag("mobile_login")?.view != null }
            return login.supportFragmentManager.findFragmentByTag("mobile_login")!!.requireView()
        }

        /** Prints the screen's view tree and draws it to target/screens. */
        fun show(activity: Activity) {
            val name = "${++screens}-${activity.javaClass.simpleName}"
            val root = activity.window.decorView
            // a second for what the screen still loads (Glide's images) to land before it is drawn
            val settled = System.currentTimeMillis() + 1000
            while (System.currentTimeMillis() < settled) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            println("== screen $name")
            printTree(root, "  ")
            try {
                val width = if (root.width > 0) root.width else 1080
                val height = if (root.height > 0) root.height else 1920
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                val dir = File("target/screens").apply { mkdirs() }
                File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            } catch (e: Throwable) {
                println("(no picture of $name: $e)")
            }
        }

        private fun printTree(view: View, indent: String) {
            if (view.visibility != View.VISIBLE) return
            val id = if (view.id != View.NO_ID) try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "" } else ""
            val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
            println("$indent${view.javaClass.simpleName}${if (id.isEmpty()) "" else " #$id"}$text")
            if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
        }

    }
}
