/*
 * Bottom-anchored time picker with two wheels: zero-padded hours 00–23 and minutes 00–59. The
 * wheels start at the current "HH:mm" when it parses exactly. Done passes the two selected items
 * to the listener as strings, then dismisses. show() is the entry point that supplies the
 * listener. The no-argument constructor is for recreation by the FragmentManager, where the dialog
 * gets an empty listener.
 */
package com.raldato.plan.ui.dialog

import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.raldato.plan.R
import com.effective.android.base.view.dialog.AbsDialogFragment
import com.effective.android.base.view.wheelview.WheelDecreaseView

/**
 * Picks a time of day. The current and picked values are "HH:mm", both parts zero-padded.
 */
class PickNormalTimeDialog(
    private val current: String?,
    private val listener: (hour: String, minute: String) -> Unit
) : AbsDialogFragment() {

    /**
     * On recreation the original lambda is gone, so Done reports to a no-op listener. recreated is
     * set for the base class to act on.
     */
    constructor() : this(null, { _, _ -> }) { recreated = true }

    override fun layout(): Int = R.layout.dialog_time_picker

    override fun onStart() {
        super.onStart()
        // Only Cancel or Done closes the dialog; a tap on the dimmed area does not.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun initView() {
        val hours = (0..23).map { pad(it) }
        val minutes = (0..59).map { pad(it) }
        val wvHour = requireView().findViewById<WheelDecreaseView>(R.id.wv_hour)
        val wvMinute = requireView().findViewById<WheelDecreaseView>(R.id.wv_minute)
        wvHour.setEntries(hours)
        wvMinute.setEntries(minutes)
        val parts = current?.split(":")
        // Only exact padded parts preselect. "07:05" selects 07 and 05, but "7:05" fails because
        // "7" is not an entry, so both wheels keep their default position.
        if (parts != null && parts.size == 2 && parts[0] in hours && parts[1] in minutes) {
            wvHour.setCurrentIndex(parts[0])
            wvMinute.setCurrentIndex(parts[1])
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        requireView().findViewById<TextView>(R.id.tv_done).setOnClickListener {
            // The listener receives each wheel's current item as a string, so the values come back
            // padded the same way as the entries.
            listener(wvHour.getCurrentItem().toString(), wvMinute.getCurrentItem().toString())
            dismiss()
        }
    }

    /**
     * 3 becomes "03" and 12 stays "12", giving the two-digit format the wheels and the "HH:mm"
     * check expect.
     */
    private fun pad(value: Int) = if (value < 10) "0$value" else value.toString()

    companion object {
        fun show(manager: FragmentManager, current: String?, listener: (hour: String, minute: String) -> Unit) {
            PickNormalTimeDialog(current, listener).show(manager, "PickNormalTimeDialog")
        }
    }
}
