/*
 * Shows a DigitClock, started with false, and an enter button that opens ClockFullScreenActivity
 * for a result. Whatever that screen returns is passed on as the host activity's OK result, and
 * the host then finishes. When the host is an AbsorbedActivity whose isFromPlan is true, the
 * button shows the absorbed_start string instead of its layout text.
 */
package com.effective.android.component.absorbed.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.effective.android.base.fragment.BaseFragment
import com.effective.android.component.absorbed.R

class ClockScreenFragment : BaseFragment() {

    override fun getLayoutRes(): Int {
        return R.layout.fragment_clock_screen_layout
    }

    /**
     * Runs from onActivityCreated, after the fragment's view exists, so requireView finds it.
     */
    fun initView() {
        val activity = activity
        if (activity is AbsorbedActivity) {
            if (activity.isFromPlan()) {
                requireView().findViewById<TextView>(R.id.tv_enter)
                    .setText(getString(R.string.absorbed_start))
            }
        }
        requireView().findViewById<TextView>(R.id.tv_enter)
            .setBackgroundDrawable(ContextCompat.getDrawable(context!!, R.drawable.base_se_button_color_primary_40))
        requireView().findViewById<TextView>(R.id.tv_enter).setOnClickListener {
            // Request code 11 ties this launch to the check in onActivityResult.
            startActivityForResult(Intent(context, ClockFullScreenActivity::class.java), 11)
        }
        requireView().findViewById<DigitClock>(R.id.digitClock).start(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 11 is handled, and the returned result code is not checked. The host
        // gets RESULT_OK with the returned data, which may be null, and then finishes.
        if (requestCode == 11) {
            activity?.setResult(Activity.RESULT_OK, data)
            activity?.finish()
        }
    }
}
