/*
 * Lets the user pick between a countdown mode and a count-up timing mode, then launches
 * TomatoClockFullScreenActivity with that setup. The chosen mode and the wheel position are saved
 * in shared preferences, so they come back on the next visit. onActivityCreated runs initView to
 * restore them and wire the clicks. It then runs checkContinueLastTiming, which offers to resume a
 * timing cached under the plan id. mIsCountDown is set by the two display methods and read by
 * startTiming; when request code 12 returns, its data is passed up and the host activity finishes.
 */
package com.effective.android.component.absorbed.view

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.effective.android.base.ContextProvider
import com.effective.android.base.fragment.BaseFragment
import com.effective.android.base.util.SharePreferencesUtil
import com.effective.android.base.view.wheelview.WheelDecreaseView
import com.effective.android.component.absorbed.R

class TomatoClockFragment : BaseFragment() {

    /**
     * Tracks which mode is on screen; only displayCountDownView and displayTimingView change it,
     * and startTiming sends it as the "is_countdown" extra.
     */
    private var mIsCountDown: Boolean = false

    override fun getLayoutRes(): Int {
        return R.layout.fragment_tomato_clock_layout
    }

    /**
     * Every lookup goes through requireView(), so this must run after the view exists;
     * onActivityCreated calls it.
     */
    fun initView() {
        val isCountdown = SharePreferencesUtil.getBoolean(
            ContextProvider.getGlobalContext(), "sp_tomato_tab_option_countdown", false
        )
        // The default of false means the first launch shows the timing mode.
        if (isCountdown)
            displayCountDownView()
        else
            displayTimingView()
        requireView().findViewById<WheelDecreaseView>(R.id.wh_time).apply {
            // Thirty entries in five-minute steps, so index i shows (i+1)*5 minutes; for example,
            // index 4 is "25:00".
            setEntries(
                "5:00",
                "10:00",
                "15:00",
                "20:00",
                "25:00",
                "30:00",
                "35:00",
                "40:00",
                "45:00",
                "50:00",
                "55:00",
                "60:00",
                "65:00",
                "70:00",
                "75:00",
                "80:00",
                "85:00",
                "90:00",
                "95:00",
                "100:00",
                "105:00",
                "110:00",
                "115:00",
                "120:00",
                "125:00",
                "130:00",
                "135:00",
                "140:00",
                "145:00",
                "150:00"
            )
            // Restores the last wheel position; with nothing saved, the default 4 selects "25:00".
            currentIndex = SharePreferencesUtil.getInt(
                ContextProvider.getGlobalContext(),
                "sp_tomato_countdown_option", 4
            )
            // Each new index is saved so the next initView restores it.
            setOnWheelChangedListener { _, _, newIndex ->
                SharePreferencesUtil.putInt(
                    ContextProvider.getGlobalContext(),
                    "sp_tomato_countdown_option",
                    newIndex
                )
            }
        }
        // Both tabs switch the view and persist the mode under the same key that initView reads.
        requireView().findViewById<TextView>(R.id.tv_count_down).setOnClickListener {
            displayCountDownView()
            SharePreferencesUtil.putBoolean(
                ContextProvider.getGlobalContext(),
                "sp_tomato_tab_option_countdown", true
            )
        }
        requireView().findViewById<TextView>(R.id.tv_time).setOnClickListener {
            displayTimingView()
            SharePreferencesUtil.putBoolean(
                ContextProvider.getGlobalContext(),
                "sp_tomato_tab_option_countdown", false
            )
        }
        requireView().findViewById<TextView>(R.id.tv_enter).setOnClickListener {
            startTiming()
        }
        (activity as? AbsorbedActivity)?.apply {
            // When the host came from a plan, the enter button shows the absorbed_start text
            // instead of the layout's text.
            if (isFromPlan()) {
                requireView().findViewById<TextView>(R.id.tv_enter)
                    .text = this@TomatoClockFragment.getString(R.string.absorbed_start)
            }
        }

    }

    /**
     * Reads a cached timing stored under KEY_TIMING_STATUS_STORE_ followed by the plan id; plan id
     * 7 gives KEY_TIMING_STATUS_STORE_7. Confirming the dialog calls startTiming(true).
     */
    fun checkContinueLastTiming() {
        val timingPlanId = activity?.let {
            (it as AbsorbedActivity).fromPlanId()
        }
        val cacheTime = activity?.let {
            SharePreferencesUtil.getString(
                it, String.format(
                    "KEY_TIMING_STATUS_STORE_%s", timingPlanId
                ), ""
            )
        }
        // If activity is null, cacheTime is null, which isNullOrEmpty treats as empty, so no
        // dialog appears.
        if (cacheTime.isNullOrEmpty().not()) {
            // exist cache timing,ask for is continue timing
            DefaultAlertDialog(requireContext(), "是否继续上次计时？").apply {
                setRightClickListener {
                    startTiming(true)
                }
                show()
            }
        }
    }

    fun displayCountDownView() {
        requireView().findViewById<TextView>(R.id.tv_count_down).isSelected = (true)
        requireView().findViewById<TextView>(R.id.tv_time).isSelected = (false)
        mIsCountDown = true
        requireView().findViewById<WheelDecreaseView>(R.id.wh_time).visibility =
            (View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tv_timing).visibility = (View.GONE)
    }

    /**
     * Opposite of displayCountDownView: hides the wheel, shows the timing text and applies a font
     * loaded from the app assets.
     */
    fun displayTimingView() {
        requireView().findViewById<TextView>(R.id.tv_count_down).isSelected = (false)
        requireView().findViewById<TextView>(R.id.tv_time).isSelected = (true)
        mIsCountDown = false
        requireView().findViewById<WheelDecreaseView>(R.id.wh_time).visibility =
            (View.GONE)
        requireView().findViewById<TextView>(R.id.tv_timing).also {
            it.visibility = (View.VISIBLE)
            it.typeface = Typeface.createFromAsset(
                activity?.assets,
                "AlibabaPuHuiTi-2-95-ExtraBold.ttf"
            )
        }
    }

    /**
     * initView runs first so a resumed timing reads the restored wheel position and mode.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        checkContinueLastTiming()
    }

    /**
     * Sends the wheel's current item, the mode, the resume flag and the plan id; request code 12
     * links the result back to onActivityResult.
     */
    fun startTiming(isContinueLast: Boolean = false) {
        startActivityForResult(Intent(context, TomatoClockFullScreenActivity::class.java).apply {
            putExtra(
                "tomato_time",
                requireView().findViewById<WheelDecreaseView>(R.id.wh_time).currentItem
            )
            putExtra("is_countdown", mIsCountDown)
            putExtra("is_continue_timing", isContinueLast)
            putExtra("extra_plan_id", (activity as AbsorbedActivity).fromPlanId())
        }, 12)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code for request 12 is passed on with its data as RESULT_OK, and the host
        // then closes.
        if (requestCode == 12) {
            activity?.setResult(Activity.RESULT_OK, data)
            activity?.finish()
        }
    }

}
