package com.raldato.plan

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.effective.android.base.ContextProvider
import com.effective.android.base.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** What JhbApplication.onCreate sets first, for tests that run on a plain Application. */
fun provideContext() = ContextProvider.markSureContextInitIfCrashAutoAlive(RuntimeEnvironment.getApplication())

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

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
