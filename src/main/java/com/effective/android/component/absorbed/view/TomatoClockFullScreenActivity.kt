/*
 * Shows a full-screen focus timer whose ticks come from broadcasts carrying a fixed action, which
 * update the time text and the ring. The activity starts TimingBroadcastService for a new session,
 * or hands it a saved TimingStatusStore to resume one. Pause, continue and stop go out as
 * TimerEvent posts on the event bus. Each tick is saved as JSON under a key built from mPlanId, so
 * a recreated activity, or one back in the foreground after the service has ended, can resume. On
 * exit with a plan id, the duration and start and end times return as the activity result.
 */
package com.effective.android.component.absorbed.view

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.effective.android.base.ExecutorProvider
import com.effective.android.base.activity.BaseActivity
import com.effective.android.base.activity.OnForegroundEvent
import com.effective.android.base.systemui.StatusbarHelper
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.DisplayUtils
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.ServiceUtils
import com.effective.android.base.util.SharePreferencesUtil
import com.effective.android.component.absorbed.NotificationUtils
import com.effective.android.component.absorbed.R
import com.effective.android.component.absorbed.TimerEvent
import com.effective.android.component.absorbed.TimingBroadcastService
import com.effective.android.component.absorbed.TimingStatusStore
import com.effective.android.component.absorbed.timing
import kotlinx.android.synthetic.main.activity_tomato_clock_full_screen.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.floor

class TomatoClockFullScreenActivity : BaseActivity() {

    /**
     * Replaced by the tomato_time extra in initView, so it becomes null when that extra is absent;
     * saveTimingStatusStore then falls back to 25 minutes. Read as minutes before a colon, e.g.
     * "40:00".
     */
    private var mCountDownTomatoTime: String? = "25:00"
    private var mIsCountDown: Boolean = true
    /**
     * Set only by startNewTiming and left at 0 after a restore, in which case onBackPressed
     * derives a start time from the duration instead.
     */
    private var mTimeClockStartTime: Long = 0L
    private var mIsPause: Boolean = false
    /**
     * Elapsed seconds from the latest broadcast; for a countdown this counts seconds already run,
     * not seconds remaining.
     */
    private var mTimeClockDurationSeconds: Int = 0
    private var mPlanId: String? = null

    /**
     * Created without a looper argument on the main thread, and used only to auto-hide the three
     * controls.
     */
    val handler = Handler()

    override fun getLayoutRes(): Int = R.layout.activity_tomato_clock_full_screen

    /**
     * Fetched in onStop the first time the service is found running; until then the safe call in
     * onStart cancels nothing.
     */
    var notificationManager: NotificationManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 28 and above, content may extend into the short-edge display cutout, so the
        // full-screen clock is not letterboxed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        StatusbarHelper.setStatusBarColor(this, Color.TRANSPARENT, true)
        initView()
        // Controls start visible and hide after three seconds; any tap on the root view shows them
        // again.
        showOption()
        rootView.setOnClickListener {
            showOption()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only landscape and portrait re-place the controls; any other value leaves the current
        // layout.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                adjustButtonView(true)
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                adjustButtonView(false)
            }
            else -> {
            }
        }
    }

    /**
     * In landscape the three buttons stack on the right edge (top, centre, bottom) with 20dp
     * margins; in portrait they sit in a row 74dp above the bottom, with the outer ones 40dp in
     * from the sides. Every margin is set in each branch so values from the other orientation
     * don't linger.
     */
    fun adjustButtonView(landscape: Boolean) {
        val screenBtnParams = iv_screen.layoutParams as FrameLayout.LayoutParams
        val pauseBtnParams = iv_pause.layoutParams as FrameLayout.LayoutParams
        val exitBtnParams = iv_exit.layoutParams as FrameLayout.LayoutParams
        if (landscape) {
            screenBtnParams.gravity = Gravity.RIGHT or Gravity.TOP
            screenBtnParams.leftMargin = 0
            screenBtnParams.topMargin = DisplayUtils.dip2px(this, 20f)
            screenBtnParams.rightMargin = DisplayUtils.dip2px(this, 20f)
            screenBtnParams.bottomMargin = 0

            pauseBtnParams.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            pauseBtnParams.leftMargin = 0
            pauseBtnParams.topMargin = 0
            pauseBtnParams.rightMargin = DisplayUtils.dip2px(this, 20f)
            pauseBtnParams.bottomMargin = 0

            exitBtnParams.gravity = Gravity.RIGHT or Gravity.BOTTOM
            exitBtnParams.leftMargin = 0
            exitBtnParams.topMargin = 0
            exitBtnParams.rightMargin = DisplayUtils.dip2px(this, 20f)
            exitBtnParams.bottomMargin = DisplayUtils.dip2px(this, 20f)
        } else {
            screenBtnParams.gravity = Gravity.LEFT or Gravity.BOTTOM
            screenBtnParams.leftMargin = DisplayUtils.dip2px(this, 40f)
            screenBtnParams.topMargin = 0
            screenBtnParams.rightMargin = 0
            screenBtnParams.bottomMargin = DisplayUtils.dip2px(this, 74f)

            pauseBtnParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            pauseBtnParams.leftMargin = 0
            pauseBtnParams.topMargin = 0
            pauseBtnParams.rightMargin = 0
            pauseBtnParams.bottomMargin = DisplayUtils.dip2px(this, 74f)

            exitBtnParams.gravity =  Gravity.RIGHT or Gravity.BOTTOM
            exitBtnParams.leftMargin = 0
            exitBtnParams.topMargin = 0
            exitBtnParams.rightMargin = DisplayUtils.dip2px(this, 40f)
            exitBtnParams.bottomMargin = DisplayUtils.dip2px(this, 74f)
        }
    }

    fun initView() {
        mCountDownTomatoTime = intent.getStringExtra("tomato_time")
        mIsCountDown = intent.getBooleanExtra("is_countdown", true)
        val isContinueTiming = intent.getBooleanExtra("is_continue_timing", false)
        mPlanId = intent.getStringExtra("extra_plan_id")
        val typeface = Typeface.createFromAsset(assets, "AlibabaPuHuiTi-2-95-ExtraBold.ttf")
        tv_tomato_time.typeface = typeface
        // A countdown first shows its target time; a count-up starts from zero.
        if (mIsCountDown) {
            tv_tomato_time.text = mCountDownTomatoTime
        } else {
            tv_tomato_time.text = "00:00"
        }
        if (isContinueTiming) {
            // 获取继续计时状态，恢复
            val timingStatusStoreStr = SharePreferencesUtil.getString(this, String.format("KEY_TIMING_STATUS_STORE_%s", mPlanId), "")
            // Only a null string skips the restore; any other stored value is passed on.
            timingStatusStoreStr?.let {
                restoreContinueTimingWhenReCreate(it)
            }
        } else {
            // 启动新计时
            startNewTiming()
        }
        initListener()
        // Registration is needed before OnForegroundEvent can reach onEvent, and it is undone in
        // onDestroy.
        EventbusUtils.register(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a runtime receiver must declare its export state; RECEIVER_NOT_EXPORTED
            // limits it to broadcasts from this app.
            registerReceiver(broadcastReceiver, IntentFilter("com.raldato.plan"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(broadcastReceiver, IntentFilter("com.raldato.plan"))
        }
    }

    fun initListener() {
        iv_exit.setOnClickListener {
             onBackPressed()
        }
        // Setting requestedOrientation locks the screen to the opposite orientation, so after the
        // first tap, turning the device no longer rotates it.
        iv_screen.setOnClickListener {
            val orientation = resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        iv_pause.setOnClickListener {
            // The icon shows the next action. Continuing doesn't unmark the stored record; the
            // next tick's saveTimingStatusStore replaces it with a fresh one.
            if (mIsPause) {
                EventbusUtils.post(TimerEvent(TimerEvent.TYPE_ACTION_CONTINUE))
                mIsPause = false
                iv_pause.setImageResource(R.drawable.ic_pause)
            } else {
                EventbusUtils.post(TimerEvent(TimerEvent.TYPE_ACTION_PAUSE))
                mIsPause = true
                iv_pause.setImageResource(R.drawable.ic_continue)
                pauseTimingStatusStore()
            }
        }

    }

    override fun onBackPressed() {
        // The stored status is cleared and a TYPE_ACTION_STOP TimerEvent is posted on every exit path, before the
        // result is sent.
        clearTimingStatusStore()
        EventbusUtils.post(TimerEvent(TimerEvent.TYPE_ACTION_STOP))
        if (mPlanId != null) { //如果是计划打卡则返回打卡界面完成计划打卡
            val intent = Intent()
            //把计时数据回传回去
            intent.putExtra("extra_clock_time_duration", mTimeClockDurationSeconds)
            // Without a recorded start, e.g. after a restore with 90 elapsed seconds, the start
            // becomes now minus 90 000 ms.
            intent.putExtra("extra_clock_time_start", if (mTimeClockStartTime == 0L) System.currentTimeMillis() - mTimeClockDurationSeconds * 1000L else mTimeClockStartTime)
            intent.putExtra("extra_clock_time_end", System.currentTimeMillis())
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else if (!mIsCountDown) {
            showFinishAbsorbedDialog(false)
            ToastUtils.show(this, "你可以在计划的打卡设置中开启计时打卡记录专注时长～")
            return
        }
        super.onBackPressed()
    }

    /**
     * Writes an empty string asynchronously rather than removing the key. With a null mPlanId,
     * String.format inserts "null", so every session without a plan shares one key.
     */
    fun clearTimingStatusStore() {
        ExecutorProvider.diskIO().execute {
            val key = String.format("KEY_TIMING_STATUS_STORE_%s", mPlanId)
            SharePreferencesUtil.putString(this, key, "")
        }
    }

    private val broadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context != null && intent != null) {
                // Branches on mIsCountDown, which restoreContinueTiming may have replaced with the
                // stored mode.
                if (mIsCountDown) {
                    val countDownFinish = intent.getBooleanExtra("countdown_finish", false)
                    val countDownTotalSecond = intent.getLongExtra("countdown_timing_second", 0L)
                    // On finish the dialog rings and the final elapsed seconds are kept, but
                    // nothing is saved, so the stored record keeps the previous tick.
                    if (countDownFinish) {
                        showFinishAbsorbedDialog(true)
                        mTimeClockDurationSeconds = countDownTotalSecond.toInt()
                        return
                    } else {
                        val countDownRemainSecond = intent.getLongExtra("countdown_remain_second", 0L)
                        tv_tomato_time.text = countDownRemainSecond.timing()
                        // Elapsed over elapsed plus remaining: 300 run and 1200 left gives 300 /
                        // 1500 = 0.2.
                        val progress = (countDownTotalSecond * 1f) / (countDownRemainSecond + countDownTotalSecond)
                        LogUtils.i("TomatoClockFullScreen", "startCountDown remainSecond:$countDownRemainSecond timingSecond: $countDownTotalSecond $progress")
                        tomato_ring.updateProgress(progress)
                        mTimeClockDurationSeconds = countDownTotalSecond.toInt()
                        saveTimingStatusStore(countDownTotalSecond)
                    }
                } else {
                    val timingSecond = intent.getLongExtra("countdown_timing_second", 0L)
                    // 正计时每5分钟转一圈
                    var progress = timingSecond * 1f / (5 * 60)
                    // Only the fraction past whole turns is kept: 420 s gives 1.4, drawn as 0.4;
                    // 600 s gives 2.0, drawn as 0. Exactly 300 s stays 1.0, a full ring.
                    if (progress > 1f) {
                        progress -=  floor(progress.toDouble()).toFloat()
                    }
                    tv_tomato_time.text = timingSecond.timing()
                    LogUtils.i("TomatoClockFullScreen", "startTiming  timingSecond: $timingSecond progress:$progress")
                    tomato_ring.updateProgress(progress)
                    mTimeClockDurationSeconds = timingSecond.toInt()
                    saveTimingStatusStore(timingSecond)
                }
            }
        }
    }


    fun showOption() {
        iv_screen.visibility = View.VISIBLE
        iv_exit.visibility = View.VISIBLE
        iv_pause.visibility = View.VISIBLE
        // Dropping the pending hide means each tap restarts the three-second window instead of an
        // earlier hide cutting it short.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            iv_screen.visibility = View.GONE
            iv_exit.visibility = View.GONE
            iv_pause.visibility = View.GONE
        }, 3000)
    }

    /**
     * For a count-up the right button calls finish() directly, because onBackPressed would open
     * this same dialog again; that path skips the stop event and the clearing of the stored
     * record.
     */
    fun showFinishAbsorbedDialog(ringtone: Boolean) {
        val absorbedFinishDialog = AbsorbedFinishDialog(this, ringtone)
        absorbedFinishDialog.setRightClickListener {
            if (mIsCountDown) {
                onBackPressed()
            } else {
                finish()
            }
        }
        absorbedFinishDialog.show()
    }

    fun saveTimingStatusStore(timingSeconds: Long) {
        // The target comes from the minutes part: "40:00" gives 40 × 60 = 2400; a null or empty
        // part gives 25 × 60 = 1500; a count-up stores 0.
        val countDownTotalSecond = if (mIsCountDown) {
            val part = mCountDownTomatoTime?.split(":")?.get(0) ?: ""
            val m = if (part.isNotEmpty()) part.toInt() else 25
            m * 60L
        }  else {
            0L
        }
        // Built and written on the disk IO executor, stamped with the time of the write, not of
        // the broadcast.
        ExecutorProvider.diskIO().execute {
            val timingStatusStore = TimingStatusStore(mIsCountDown, false, countDownTotalSecond, timingSeconds, System.currentTimeMillis())
            val key = String.format("KEY_TIMING_STATUS_STORE_%s", mPlanId)
            SharePreferencesUtil.putString(this, key, GsonUtils.getJsonString(timingStatusStore) ?: "")
        }
    }

    /**
     * Reads back the last saved record and only sets isPause, so its target and elapsed seconds
     * stay as the latest tick left them.
     */
    private fun pauseTimingStatusStore() {
        ExecutorProvider.diskIO().execute {
            val key = String.format("KEY_TIMING_STATUS_STORE_%s", mPlanId)
            val timeStatusStoreStr = SharePreferencesUtil.getString(this, key, "")
            val timingStatusStore = GsonUtils.getObj(timeStatusStoreStr, TimingStatusStore::class.java)
            timingStatusStore?.let {
                it.isPause = true
            }
            SharePreferencesUtil.putString(this, key, GsonUtils.getJsonString(timingStatusStore) ?: "")
        }
    }

    /**
     * The start time is taken before the service launches; later broadcasts carry the elapsed and
     * remaining counts.
     */
    fun startNewTiming() {
        mTimeClockStartTime = System.currentTimeMillis()
        val intent = Intent(this, TimingBroadcastService::class.java)
        intent.putExtra("tomato_time", mCountDownTomatoTime)
        intent.putExtra("is_countdown", mIsCountDown)
        startService(intent)
        LogUtils.i("TimingService", "startNewTiming")
    }

    /**
     * Set by OnForegroundEvent and run at most once, on the next gain of window focus, so a
     * restore waits until the window actually has focus.
     */
    private var pendingWindowFocusTask: Runnable? = null

    /**
     * Delivered on the main thread; isFirst is only logged, and each event replaces any task still
     * pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OnForegroundEvent) {
       LogUtils.i("TimingService", "OnForegroundEvent: isFirst ${event.isFirst}")
       pendingWindowFocusTask = Runnable {
           restoreContinueTimingWhenReOnForeground()
       }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        LogUtils.i("TimingService", "onWindowFocusChanged：$hasFocus ")
        if (hasFocus) {
            pendingWindowFocusTask?.run()
            pendingWindowFocusTask = null
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtils.i("TimingService", "onResume ")
    }

    fun restoreContinueTimingWhenReCreate(timeStatusStoreStr: String) {
        restoreContinueTiming(timeStatusStoreStr)
    }

    /**
     * Restores only when the service is not running and a non-empty record exists; a running
     * service is still ticking and needs nothing.
     */
    fun restoreContinueTimingWhenReOnForeground() {
        val isService = ServiceUtils.isServiceRunning(this, TimingBroadcastService::class.java)
        val key = String.format("KEY_TIMING_STATUS_STORE_%s", mPlanId)
        val timeStatusStoreStr = SharePreferencesUtil.getString(this, key, "")
        LogUtils.i("TimingService", "pendingWindowFocusTask: isServiceRunning: $isService timeStatusStoreStr: $timeStatusStoreStr")
        if (!isService) {
            if (!timeStatusStoreStr.isNullOrEmpty()) {
                restoreContinueTiming(timeStatusStoreStr)
            }
        }
    }

    /**
     * Parse or start failures are caught and printed, leaving the screen as it was.
     */
    fun restoreContinueTiming(timeStatusStoreStr: String) {
        try {
            GsonUtils.getObj(timeStatusStoreStr, TimingStatusStore::class.java)?.let {
                mIsCountDown = it.isCountDown
                // Whole minutes only: 1500 target seconds give "25:00", 1530 also give "25:00",
                // and a count-up's 0 gives "0:00".
                mCountDownTomatoTime = "${it.targetSeconds / 60}:00"
                // The record is cleared before the service gets it; the next tick saves a new one.
                clearTimingStatusStore()
                val intent = Intent(this, TimingBroadcastService::class.java)
                intent.putExtra("timing_status_restore", it)
                intent.putExtra("extra_plan_id", mPlanId)
                LogUtils.i("TimingService", "startService:  timingStatusStore$it")
                startService(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * While the activity is hidden and the service still runs, a timing notification replaces the
     * on-screen clock.
     */
    override fun onStop() {
        super.onStop()
        if (ServiceUtils.isServiceRunning(this, TimingBroadcastService::class.java)) {
            if (this.notificationManager == null) {
                this.notificationManager =
                    this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            this.notificationManager!!.notify(
                NotificationUtils.TIMING_ID,
                NotificationUtils.createBuilder(this, this.notificationManager!!).build()
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Removes the notification onStop may have posted, now that the clock is visible again.
        notificationManager?.cancel(NotificationUtils.TIMING_ID)
        LogUtils.i("TimingService", "onStart ")
    }

    override fun onDestroy() {
        LogUtils.i("TimingService", "TomatoClockFullScreenActivity onDestroy ${ServiceUtils.isServiceRunning(this, TimingBroadcastService::class.java)}" )
        super.onDestroy()
        try {
            // unregisterReceiver throws if the receiver was never registered, e.g. when initView
            // failed before registering; that exception is swallowed so teardown goes on.
            unregisterReceiver(broadcastReceiver)
        } catch (e: Exception) {

        }
        EventbusUtils.unregister(this)
        // Cancels a pending auto-hide so it cannot touch the views after the activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

}
