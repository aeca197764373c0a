package com.raldato.plan.ui.widget

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup

/**
 * Shows one AbsFloatAlertView at a time on top of an Activity's content (no overlay permission
 * needed) and fades it out after a delay unless it wants to stay. A touch on the banner pauses the
 * delay; lifting the finger starts it again.
 */
object NoFloatVoiceAlertManager {

    private const val REMOVE_DELAY = 3000L

    private val handler = Handler(Looper.getMainLooper())
    private var alertView: AbsFloatAlertView? = null

    private val removeTask = Runnable {
        alertView?.let { if (!it.stay()) it.fadeOutAnimation() }
    }

    fun addAlertView(activity: Activity, view: AbsFloatAlertView) {
        clearAlertView()
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        alertView = view
        content.addView(view)
        view.fadeInAnimation()
        startRemoveDelay()
    }

    fun startRemoveDelay() {
        handler.removeCallbacks(removeTask)
        if (alertView?.stay() == false) handler.postDelayed(removeTask, REMOVE_DELAY)
    }

    fun cancelRemoveDelay() {
        handler.removeCallbacks(removeTask)
    }

    fun tryReleaseAlertView(view: AbsFloatAlertView) {
        if (alertView === view) {
            cancelRemoveDelay()
            alertView = null
        }
        (view.parent as? ViewGroup)?.removeView(view)
    }

    fun clearAlertView() {
        alertView?.let { tryReleaseAlertView(it) }
    }
}
