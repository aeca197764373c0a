/*
 * Records a voice clip in a full-screen dialog and hands the finished file to the rest of the app.
 * onCreate loads the "check_audio_guide" setting, then shows a one-time guide, asks for the
 * record-audio permission, or starts recording straight away. The AudioRecorder reports back
 * through the IAudioRecordCallback methods. A clip of at least 1000 is stored as a pending
 * RecordResult, which runs once the dialog is dismissed and either posts a RecordDoneEvent or
 * deletes the file. The send and cancel touch listeners and the dismiss listener connect these
 * steps, and releasing on either button closes the dialog after a 200 ms delay.
 */
package com.raldato.plan.ui.widget

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import com.raldato.plan.R
import com.raldato.plan.audio.AudioRecordConfig
import com.raldato.plan.audio.AudioRecordUiHelper
import com.raldato.plan.audio.AudioRecorder
import com.raldato.plan.audio.AudioState
import com.raldato.plan.audio.IAudioRecordCallback
import com.raldato.plan.audio.RecordType
import com.raldato.plan.data.Repository
import com.raldato.plan.data.event.RecordDoneEvent
import com.raldato.plan.ui.activity.PlanCheckActivity
import com.ds.permission.util.CameraAudioPermissionUtils
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.view.dialog.CommonDialog
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.popup_window_audio.*
import java.io.File
import java.util.concurrent.TimeUnit

class AudioPopupWindow(val activity: AppCompatActivity) : AppCompatDialog(activity, R.style.GlDialog),
    IAudioRecordCallback {

    companion object {
        /**
         * When true, recording goes through the guide and the permission check before it starts.
         */
        const val ENABLE = true
        /**
         * Compares the event's raw screen coordinates with the view's on-screen bounds, counting
         * the edges as inside. Example: a view at (100, 200) that is 80 wide and 40 high gives
         * false for rawX 180 and true for rawX 190.
         */
        private fun isCanceled(view: View, event: MotionEvent): Boolean {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            return event.rawX < location[0] || event.rawX > location[0] + view.width
                ||event.rawY < location[1] || event.rawY > location[1] + view.height
        }
    }

    /**
     * Inflated with no parent, so it has no layout params until setContentView in onCreate
     * attaches it.
     */
    private val view: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.popup_window_audio, null)
    }


    private var audioRecordUiHelper: AudioRecordUiHelper? = null

    /**
     * The same recorder instance is also handed to audioRecordUiHelper in initAudioRecord.
     */
    private var audioMessageHelper: AudioRecorder? = null

    private var commonDialog: CommonDialog? = null

    /**
     * Holds a finished clip until the dialog closes; the dismiss listener or done runs it.
     */
    private var recordResult : RecordResult? = null

    /**
     * Without the permission, a dialog explains why recording can't start, and the method returns
     * without recording.
     */
    private fun checkAndStart() {
        if (ENABLE) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                commonDialog = CommonDialog.Builder(activity)
                    .title(context.getString(R.string.cannot_use_audio))
                    .content(context.getString(R.string.open_audio_permission))
                    .left(context.getString(R.string.not_set_temporarily)) {
                        commonDialog?.dismiss()
                        // which records the choice: 0 for not now, 1 for opening the app settings.
                        commonDialog?.which = 0
                    }
                    .right(context.getString(R.string.go_set)) {
                        commonDialog?.dismiss()
                        commonDialog?.which = 1
                        CameraAudioPermissionUtils.startAppDetailsSetting(activity)
                    }
                    .build()
                commonDialog?.setCanceledOnTouchOutside(false)
                // Closing the permission dialog in any way also closes this popup, so recording
                // never starts without the permission.
                commonDialog?.setOnDismissListener {
                    dismiss()
                }
                commonDialog?.show()
                return
            } else {
                start()
            }
        } else {
            start()
        }
    }

    /**
     * If the popup is already hidden, its dismiss listener has already run, so the result is used
     * at once and cleared. Otherwise it waits for that listener.
     */
    private fun done(audioFile: File, audioLength: Long) {
        recordResult = RecordResult(audioFile, audioLength)
        if(!isShowing) {
            recordResult?.run()
            recordResult = null
        }
    }

    private fun initAudioRecord() {
        // PlanCheckActivity gets a limit of 900 and every other activity gets 60. The same value
        // goes to both the UI helper and the recorder.
        val audioRecordTime = if(activity is PlanCheckActivity) 900 else 60
        //录音界面的UI变化帮助类
        audioRecordUiHelper = AudioRecordUiHelper(activity, audioRecordTime, this, view)
        val audioRecordConfig = AudioRecordConfig.DEFAULT
        val recorder = AudioRecorder(
            audioRecordConfig,
            705600,
            audioRecordTime,
            this,
            context
        )
        audioMessageHelper = recorder
        audioRecordUiHelper?.audioMessageHelper = recorder
    }

    private fun initViews() {
        // Returning true consumes every event, so MOVE and UP keep arriving here. A release inside
        // the button completes the clip. A release outside it only restores the recording
        // background.
        tv_send.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                v_background.setBackgroundResource(R.drawable.bg_popup_window_audio_complete)
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                if (!isCanceled(tv_send, event)) {
                    v_background.setBackgroundResource(R.drawable.bg_popup_window_audio_complete)
                } else {
                    v_background.setBackgroundResource(R.drawable.bg_popup_window_audio_recording)
                }
            } else if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                if (!isCanceled(tv_send, event)) {
                    performComplete()
                } else {
                    v_background.setBackgroundResource(R.drawable.bg_popup_window_audio_recording)
                }
            }
            true
        }
        // Works like the send listener, but also turns the button red while the finger is over it.
        // A release inside it cancels the recording.
        tv_cancel.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                tv_cancel.setBackgroundResource(R.drawable.sh_oval_ec4747)
                v_background.setBackgroundResource(R.drawable.bg_popup_window_audio_cancel)
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                if (!isCanceled(tv_cancel, event)) {
                    tv_cancel.setBackgroundResource(R.drawable.sh_oval_ec4747)
                    v_background.setBackgroundResource(R.drawable.bg_popup_window_audio_cancel)
                } else {
                    tv_cancel.setBackgroundResource(R.drawable.sh_oval_33ffffff)
                    v_background.setBackgroundResource(R.drawable.bg_popup_window_audio_recording)
                }
            } else if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                if (!isCanceled(tv_cancel, event)) {
                    performCancel()
                } else {
                    tv_cancel.setBackgroundResource(R.drawable.sh_oval_33ffffff)
                    v_background.setBackgroundResource(R.drawable.bg_popup_window_audio_recording)
                }
            }
            true
        }
    }

    /**
     * Passes false to completeRecord, where performCancel passes true.
     */
    private fun performComplete() {
        audioMessageHelper?.completeRecord(false)
        performDismiss()
    }

    /**
     * Saves "yes" so the guide appears only once. The save runs on the io scheduler and nothing
     * waits for it. The permission check then reuses commonDialog for its own dialog.
     */
    private fun showFirst() {
        commonDialog = CommonDialog.Builder(activity)
            .content(context.getString(R.string.start_to_record_tip))
            .single(context.getString(R.string.known_start_to_record)) {
                Repository.get().updateSetting("check_audio_guide", "yes")
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(onError = {
                        it.printStackTrace()
                    }, onNext = {

                    })
                commonDialog?.dismiss()
                checkAndStart()
            }
            .build()
        commonDialog?.setCanceledOnTouchOutside(false)
        commonDialog?.show()
    }

    private fun start() {
        audioMessageHelper?.startRecord()
        anim_view.start()
    }

    /**
     * The content view must be set before the view's height is read from the activity's decor
     * view. The recorder is built before the setting load, because each branch of that load calls
     * into it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        window?.apply {
            setContentView(view)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            view.layoutParams.height = activity.window.decorView.height
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        // Keeps the screen on while the popup records.
        this.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initAudioRecord()
        initViews()
        Repository.get().loadSettingRx("check_audio_guide")
            .compose(RxSchedulers.flowableIoToMain())
            .subscribeBy(onError = {
                it.printStackTrace()
            }, onNext = {guide ->
                setOnDismissListener {
                    if (audioMessageHelper?.isRecording() == true) {
                        audioMessageHelper?.completeRecord(false)
                    }
                    audioRecordUiHelper?.stopAudioRecordAnim()
                    anim_view.stop()
                    recordResult?.run()
                    commonDialog?.dismiss()
                }

                if(ENABLE) {
                    if(TextUtils.equals(guide, "yes")) {
                        checkAndStart()
                    } else {
                        showFirst()
                    }
                } else {
                    start()
                }
            })
    }

    /**
     * An exception from showing the window is printed instead of thrown.
     */
    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An exception from dismissing the window is printed instead of thrown.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRecordCancel() {

    }

    /**
     * Shows a toast. The reason string is not used.
     */
    override fun onRecordFail(reason: String) {
        ToastUtils.show(activity, context.getString(R.string.record_audio_fail))
    }

    /**
     * When the recorder reaches its limit, it is asked to finish the recording with
     * handleEndRecord(true).
     */
    override fun onRecordReachedMaxTime(maxTime: Int) {
        audioMessageHelper?.handleEndRecord(true)
    }

    override fun onRecordStart(file: File, recordType: RecordType) {
        audioRecordUiHelper?.playAudioRecordAnim()
        audioRecordUiHelper?.updateTipsByState(AudioState.RECORD)
    }

    override fun onRecordSuccess(audioFile: File, audioLength: Long, recordType: RecordType) {
        // A clip shorter than 1000 shows the warning tip instead of being stored as a result.
        if(audioLength >= 1000) {
            done(audioFile, audioLength)
        } else {
            audioRecordUiHelper?.updateTipsByState(AudioState.WARN)
        }
    }

    /**
     * Marks any pending result as not to be sent, so it deletes its file when it runs. The dialog
     * then closes after 200 ms.
     */
    fun performCancel() {
        recordResult?.send = false
        audioMessageHelper?.completeRecord(true)
        Flowable.timer(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismiss()
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Waits 200 ms, then dismisses the dialog on the main thread. Errors from the timer are
     * printed.
     */
    fun performDismiss() {
        Flowable.timer(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismiss()
            }, {
                it.printStackTrace()
            })
    }

    /**
     * A finished clip's file and length. run either posts a RecordDoneEvent or deletes the file,
     * depending on send.
     */
    private class RecordResult(val audioFile: File, val audioLength: Long) {
        /**
         * Starts as true. performCancel sets it to false.
         */
        var send = true
        private fun done() {
            EventbusUtils.post(RecordDoneEvent(audioFile, audioLength))
        }

        private fun delete() {
            if(audioFile.exists()) {
                audioFile.delete()
            }
        }

        fun run() {
            if(send) {
                done()
            } else {
                delete()
            }
        }
    }
}
