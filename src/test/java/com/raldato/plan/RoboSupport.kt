package com.raldato.plan

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.effective.android.base.ContextProvider
import com.effective.android.base.R
import com.effective.android.service.account.data.AccountRepository
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.activity.PlanCheckActivity
import com.raldato.plan.ui.activity.PlanDetailActivity
import com.raldato.plan.stub.StubServer
import com.raldato.plan.vm.SplashFragmentVM
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.TimeZone

/** What JhbApplication.onCreate sets first, for tests that run on a plain Application. */
fun provideContext() = ContextProvider.markSureContextInitIfCrashAutoAlive(RuntimeEnvironment.getApplication())

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Lets io threads and main-thread deliveries run until [cond] holds. */
fun await(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out: $what" }
        idleMain()
        Thread.sleep(5)
    }
}

/** The text of the last BaseToast (its own view holds the text). */
fun lastToast(): String? {
    idleMain()
    return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvToastContent)?.text?.toString()
}

/** Runs [start] on a caller activity and returns the Intent it started. */
fun startedBy(start: (Activity) -> Unit): Intent {
    val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
    start(caller)
    return shadowOf(caller).nextStartedActivity
}

/**
 * One stand-in server for the run: Repository and AccountRepository keep the host they first
 * used in singletons that outlive a test.
 */
val server: StubServer by lazy { StubServer.start().also { System.setProperty("plan.server", it.baseUrl()) } }

/** The app's SDKs as LaunchingInitUtil starts them, against the stand-in server. */
fun startSdks() {
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
    server
    provideContext()
    Sdks.init(RuntimeEnvironment.getApplication())
    // a fresh Repository per test, as per process: it keeps the databases of the app it first served
    Repository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

/** Phone login through the account module (SMS code from the stand-in server); returns the uid. */
fun signIn(phone: String): String {
    startSdks()
    val account = AccountRepository.get()
    account.sendverifycode(phone)
    await("sms code") { server.lastSmsCode(phone) != null }
    account.loginByPhone(phone, server.lastSmsCode(phone))
    await("login of $phone") { account.isLogin() && account.getUserInfo()?.phone == phone }
    return Sdks.account.uid
}

/** HomeState loaded the way SplashFragment does it (app init from the server, else assets/init.json). */
fun loadHomeState() {
    if (!HomeState.isNotInit()) return
    SplashFragmentVM().loadData()
    await("app init") { !HomeState.isNotInit() }
}

/** Lets the main looper run 50 ms of posted frames and delays. */
fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

/** The activity started last (Robolectric keeps every start in one queue; older ones are dropped). */
fun lastStarted(): Intent = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.last()

/** PlanDetailActivity as PlanDetailActivity.start opens it for [plan]. */
fun openDetail(plan: PlanInfo): PlanDetailActivity {
    PlanDetailActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), plan)
    return Robolectric.buildActivity(PlanDetailActivity::class.java, lastStarted()).setup().get()
}

/** A clock-in as the user makes it from [detail]: its clock button, [content] written on PlanCheckActivity, the result handed back. */
fun clockInFrom(detail: Activity, content: String) {
    detail.findViewById<View>(com.raldato.plan.R.id.tv_plan_check).performClick()
    val asked = shadowOf(detail).nextStartedActivityForResult
    val check = Robolectric.buildActivity(PlanCheckActivity::class.java, asked.intent).setup().get()
    check.findViewById<EditText>(com.raldato.plan.R.id.et_content).setText(content)
    check.findViewById<View>(com.raldato.plan.R.id.btn_clock).performClick()
    await("clock-in done") { check.isFinishing }
    shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(check).resultIntent)
}

/** Every text shown in [v]'s view tree. */
fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}
