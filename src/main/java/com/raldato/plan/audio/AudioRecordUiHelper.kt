/*
 * Updates the recording popup's view from the state kept by BaseAudioUiHelper. updateView branches
 * on that state. It can post a toast that the recording was too short, or show the
 * remaining-seconds countdown. It can also draw a volume bar and show the elapsed time as mm:ss.
 * At the end it shows "1", waits 800 ms on the main thread, and then opens a time-limit dialog.
 * The dialog's buttons hand control to AudioPopupWindow: cancel goes to performCancel and finish
 * goes to performDismiss. Closing it any other way calls onRecordCancel.
 */
package com.raldato.plan.audio

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView

import com.raldato.plan.R
import com.raldato.plan.ui.widget.AudioAnimView
import com.raldato.plan.ui.widget.AudioPopupWindow
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.view.dialog.CommonDialog

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit
import kotlin.math.log10

class AudioRecordUiHelper(
    activity: Activity,
    audioRecordMaxTime: Int,
    val mAudioPopupWindow: AudioPopupWindow,
    val view: android.view.View
) : BaseAudioUiHelper(
    activity,
    audioRecordMaxTime
) {

    /**
     * Number of bar heights in the animation. Each level becomes a fraction n/9 with n from 1 to
     * 9.
     */
    private val mAudioMaxLevel = 9

    override fun updateView() {

        when (state) {
            // The toast is posted to the UI thread. The other branches change views directly.
            AudioState.WARN -> activity.runOnUiThread {
                ToastUtils.show(
                    activity.applicationContext,
                    activity.getString(R.string.record_time_too_short)
                )
            }

            // Hides the animation and shows countDown on its own in the warning area.
            AudioState.COUNT -> {
                view.findViewById<AudioAnimView>(R.id.anim_view)
                    .visibility = android.view.View.INVISIBLE
                view.findViewById<LinearLayout>(R.id.ll_timer_warning)
                    .visibility = android.view.View.VISIBLE
                view.findViewById<TextView>(R.id.timer_tip).text =
                    view.context.getString(R.string.popup_window_audio_remaining_time)
                view.findViewById<TextView>(R.id.timer_warning).text = countDown.toString()
            }

            AudioState.RECORD -> {
                // Integer division by 600 before the log. For example, currentVolume 6000 gives
                // volume 10, dbLevel 20 and h 5, so the bar is (5+1)/9 ≈ 0.67. Any currentVolume
                // below 1200 gives a volume of at most 1 and an empty bar. A null helper also
                // gives an empty bar.
                val volume =
                    (audioMessageHelper?.currentVolume ?: 0) / 600
                if (volume > 1) {
                    val dbLevel = 20 * log10(volume.toDouble())
                    // h of 8 or more is clamped so the bar never goes past 9/9 = 1.0.
                    val h = (dbLevel / 4).toInt()
                    view.findViewById<AudioAnimView>(R.id.anim_view)
                        .addItem((h.coerceAtMost(mAudioMaxLevel - 1) + 1) * 1.0f / mAudioMaxLevel)
                } else {
                    view.findViewById<AudioAnimView>(R.id.anim_view)
                        .addItem(0.0f)
                }
                view.findViewById<LinearLayout>(R.id.ll_timer_warning)
                    .visibility = android.view.View.VISIBLE
                // Shows audioRecordMaxTime minus countDown. For example, 60 and 45 give "00:15".
                val info = getMinuteSecond(audioRecordMaxTime - countDown)
                view.findViewById<TextView>(R.id.timer_tip).text =
                    view.context.getString(R.string.popup_window_audio_remaining_tips, info)
                view.findViewById<TextView>(R.id.timer_warning).text = ""
            }

            AudioState.COUNT_OVER -> {
                view.findViewById<AudioAnimView>(R.id.anim_view)
                    .visibility = android.view.View.INVISIBLE
                view.findViewById<LinearLayout>(R.id.ll_timer_warning)
                    .visibility = android.view.View.VISIBLE
                view.findViewById<TextView>(R.id.timer_warning).text = "1"
                // After 800 ms, showTimeOver runs on the main thread. Errors are only printed.
                Flowable.timer(800, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        showTimeOver()
                    }, {
                        it.printStackTrace()
                    })
            }

            else -> {}
        }
    }


    private var countOverDialog: CommonDialog? = null
    /**
     * The dialog is built and shown only while countOverDialog is null. Any later call just sets
     * the label to "0".
     */
    private fun showTimeOver() {
        view.findViewById<TextView>(R.id.timer_warning).text = "0"

        if (countOverDialog == null) {
            val countDown = StringBuilder()
            // The limit is given in whole minutes from 60 up (90 gives "1" plus the minute
            // string), and in seconds below that.
            if (audioRecordMaxTime >= 60) {
                countDown.append((audioRecordMaxTime / 60))
                countDown.append(activity.getString(R.string.minute))
            } else {
                countDown.append((audioRecordMaxTime))
                countDown.append(activity.getString(R.string.second))
            }

            countOverDialog =
                CommonDialog.Builder(activity)
                    .content(activity.getString(R.string.record_time_limit_reached, countDown.toString()))
                    .left(activity.getString(R.string.cancel)) {
                        countOverDialog?.dismiss()
                        countOverDialog?.which = 0
                        // The cancel button hands off to the popup's cancel path.
                        mAudioPopupWindow.performCancel()
                    }
                    .right(activity.getString(R.string.finish)) {
                        countOverDialog?.dismiss()
                        countOverDialog?.which = 1
                        // The finish button hands off to the popup's dismiss path.
                        mAudioPopupWindow.performDismiss()
                    }.build()
            // Dismissed without choosing either button
            countOverDialog?.setOnDismissListener {
                if (countOverDialog?.which == -1) {
                    mAudioPopupWindow.onRecordCancel()
                }
            }
            // Touching outside the dialog cannot close it.
            countOverDialog?.setCanceledOnTouchOutside(false)
            countOverDialog?.show()

        }
    }

    /**
     * Pads minutes and seconds to two digits each. Minutes are not capped, so 125 gives "02:05"
     * and 754 gives "12:34".
     */
    fun getMinuteSecond(totalSeconds: Int): String {
        val m = totalSeconds / 60
        val s = totalSeconds % 60
        val buffer = StringBuilder()
        buffer.append("")
        if (m >= 10) {
            buffer.append(m)
        } else {
            buffer.append("0").append(m)
        }
        buffer.append(":")
        if (s >= 10) {
            buffer.append(s)
        } else {
            buffer.append("0").append(s)
        }
        return buffer.toString()
    }
}
