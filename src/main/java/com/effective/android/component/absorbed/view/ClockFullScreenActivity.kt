/*
 * Hosts a full-screen DigitClock, started with true, and reports the timed session back to the
 * caller on exit. On creation it lets content extend into the short-edge cutout on Android P and
 * later, and keeps the screen on. It then wires the buttons, records the start time and shows the
 * two option buttons, which a shared Handler hides three seconds after the last tap. The rotate
 * button flips requestedOrientation, and onConfigurationChanged reads that requested value to
 * resize the digits and move the buttons. Leaving through back or the exit button returns the
 * clock's seconds plus start and end times.
 */
package com.effective.android.component.absorbed.view

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.effective.android.base.activity.BaseActivity
import com.effective.android.base.util.DisplayUtils
import com.effective.android.base.util.dp
import com.effective.android.component.absorbed.R

class ClockFullScreenActivity : BaseActivity() {

    /**
     * Wall-clock milliseconds taken when the clock is started; it is 0 until initView runs.
     */
    private var mTimeClockStartTime = 0L
    override fun getLayoutRes(): Int {
        return R.layout.activity_clock_full_screen
    }

    /**
     * Holds only the pending hide callback posted by showOption. It is cleared in onDestroy, so no
     * hide runs after the activity is destroyed.
     */
    val handler = Handler()

    fun initView() {
        // Exit goes through onBackPressed so that it builds the same result as the back key.
        findViewById<ImageView>(R.id.iv_exit).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.iv_screen).setOnClickListener {
            // Chooses based on the current configuration, so each tap asks for the other
            // orientation. The resulting change is then handled in onConfigurationChanged.
            val configuration = resources.configuration
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横变竖
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                // 竖变横
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        // The start time and the clock start are taken together, so the reported start matches
        // when timing began.
        mTimeClockStartTime = System.currentTimeMillis()
        findViewById<DigitClock>(R.id.digitClock).start(true)
    }

    override fun onBackPressed() {
        var data = Intent()
        // The duration comes from the clock itself, while start and end are wall-clock
        // milliseconds. The caller receives all three under these extra keys.
        data.putExtra("extra_clock_time_duration",
            findViewById<DigitClock>(R.id.digitClock).mTimeClockDurationSeconds)
        data.putExtra("extra_clock_time_start", mTimeClockStartTime)
        data.putExtra("extra_clock_time_end", System.currentTimeMillis())
        // The result is set before finish so that it reaches the caller that started this screen
        // for a result.
        setResult(Activity.RESULT_OK, data)
        finish()
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Switches on the orientation last requested by the rotate button rather than on
        // newConfig. Any other requested value leaves the sizes and margins unchanged.
        when (requestedOrientation) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> {
                // Landscape doubles the portrait digit box (100 by 80 dp against 50 by 40) and
                // more than doubles the digit text. It also pulls both buttons close to the bottom
                // corners.
                findViewById<DigitClock>(R.id.digitClock).setHalfDigitHeightAndDigitWidth(dp(100f),
                    dp(80f))
                findViewById<DigitClock>(R.id.digitClock).digitTextSize =
                    DisplayUtils.sp2px(this, 135f)
                findViewById<DigitClock>(R.id.digitClock).splitterDigitTextSize =
                    DisplayUtils.sp2px(this, 120f)
                findViewById<DigitClock>(R.id.digitClock).splitterPadding = dp(12)

                (findViewById<ImageView>(R.id.iv_screen).layoutParams as FrameLayout.LayoutParams).marginStart =
                    dp(5f)
                (findViewById<ImageView>(R.id.iv_screen).layoutParams as FrameLayout.LayoutParams).bottomMargin =
                    dp(10f)
                (findViewById<ImageView>(R.id.iv_exit).layoutParams as FrameLayout.LayoutParams).marginEnd =
                    dp(5f)
                (findViewById<ImageView>(R.id.iv_exit).layoutParams as FrameLayout.LayoutParams).bottomMargin =
                    dp(10f)
            }
            // Portrait uses smaller digits and insets the buttons 40dp from the sides and 74dp
            // from the bottom.
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
                findViewById<DigitClock>(R.id.digitClock).setHalfDigitHeightAndDigitWidth(dp(50f),
                    dp(40f))
                findViewById<DigitClock>(R.id.digitClock).digitTextSize =
                    DisplayUtils.sp2px(this, 60f)
                findViewById<DigitClock>(R.id.digitClock).splitterDigitTextSize =
                    DisplayUtils.sp2px(this, 60f)
                findViewById<DigitClock>(R.id.digitClock).splitterPadding = dp(6f)

                (findViewById<ImageView>(R.id.iv_screen).layoutParams as FrameLayout.LayoutParams).marginStart =
                    dp(40f)
                (findViewById<ImageView>(R.id.iv_screen).layoutParams as FrameLayout.LayoutParams).bottomMargin =
                    dp(74f)
                (findViewById<ImageView>(R.id.iv_exit).layoutParams as FrameLayout.LayoutParams).marginEnd =
                    dp(40f)
                (findViewById<ImageView>(R.id.iv_exit).layoutParams as FrameLayout.LayoutParams).bottomMargin =
                    dp(74f)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cutout mode field exists only from API 28, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        initView()

        // The buttons start visible and hide after three seconds unless the screen is tapped
        // again.
        showOption()

        // Tapping anywhere on the root shows the buttons again and restarts the hide timer.
        rootView.setOnClickListener { showOption() }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    fun showOption() {
        findViewById<ImageView>(R.id.iv_screen).setVisibility(View.VISIBLE)
        findViewById<ImageView>(R.id.iv_exit).setVisibility(View.VISIBLE)
        // Earlier hide callbacks are dropped, so the buttons hide 3 seconds after the latest tap.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            findViewById<ImageView>(R.id.iv_screen).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.iv_exit).setVisibility(View.GONE)
        }, 3 * 1000)
    }
}
