/*
 * Shows a one-button end-of-session dialog built with CommonDialog. The button lambda reads
 * rightClickListener only when pressed, so a listener set after show() is still used.
 */
package com.effective.android.component.absorbed.view

import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import com.effective.android.base.view.dialog.CommonDialog

/**
 * Shown when a focus session ends; with ringtone the default notification sound plays until the
 * dialog closes.
 */
class AbsorbedFinishDialog(private val context: Context, private val ringtone: Boolean) {

    private var rightClickListener: (() -> Unit)? = null
    /**
     * Kept in a field so the dismiss listener can stop the same Ringtone that show() started; it
     * stays null without ringtone, so sound?.stop() does nothing then.
     */
    private var sound: Ringtone? = null

    fun setRightClickListener(listener: () -> Unit) {
        rightClickListener = listener
    }

    fun show() {
        if (ringtone) {
            sound = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            sound?.play()
        }
        CommonDialog.Builder(context)
            .title("专注结束")
            .content("本次专注已结束，休息一下吧～")
            .single("好的") { rightClickListener?.invoke() }
            .build().apply {
                // Stopping on dismiss rather than in the button handler ends the sound however the
                // dialog is closed.
                setOnDismissListener { sound?.stop() }
                show()
            }
    }
}
