/*
 * Runs the check-in screen for one plan, where the user writes text, attaches images, one audio
 * clip, a location and an optional timed duration, then submits it and hands a result back to the
 * caller. The companion launchers check `PlanUtils.checkClockEnable` first and pass intent extras,
 * which the lazy properties read back. `onCreate` sets the image limit and then calls `initView`,
 * `initListener` and `initViewModel` in that order. LiveData from `PlanCheckVM` supplies the saved
 * draft, the check-in outcome and the newest gallery image, which a `CursorLoader` feeds in. The
 * adapter's data, `mAudioData`, `currentLocation` and `recordTimeClockData` hold the state that
 * submit, back-press draft saving and the prefill paths all read and write.
 */
package com.raldato.plan.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.emoji.widget.EmojiAppCompatEditText
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.PlanLogger
import com.raldato.plan.R
import com.raldato.plan.REQUEST_CAMERA
import com.raldato.plan.REQUEST_CHECK
import com.raldato.plan.REQUEST_DUAL_CAMERA
import com.raldato.plan.REQUEST_IMG
import com.raldato.plan.Sdks
import com.raldato.plan.audio.player.AudioPlayManager
import com.raldato.plan.data.bean.AudioData
import com.raldato.plan.data.bean.ImageData
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordDraft
import com.raldato.plan.data.bean.RecordMedia
import com.raldato.plan.data.bean.RecordMediaData
import com.raldato.plan.data.bean.RecordTimeClockData
import com.raldato.plan.data.event.ErrorLogEvent
import com.raldato.plan.data.event.PurChaseEvent
import com.raldato.plan.data.event.RecordDoneEvent
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.adapter.ImagePreviewAdapter
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.ui.emotion.EmotionPagerView
import com.raldato.plan.ui.emotion.Emotions
import com.raldato.plan.ui.widget.AudioPopupWindow
import com.raldato.plan.ui.widget.RecordAudioViewV2
import com.raldato.plan.utils.CameraUtils
import com.raldato.plan.utils.PlanUtils
import com.raldato.plan.utils.SkinUtils
import com.raldato.plan.vm.PlanCheckVM
import com.ds.permission.PermissionConfig
import com.ds.permission.PermissionManager
import com.ds.permission.ResultCall
import com.ds.permission.util.PermissionUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.DisplayUtils
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.util.FileUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.hideKeyboard
import com.effective.android.base.view.dialog.LoadingMaker
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import com.effective.android.panel.PanelSwitchHelper
import com.effective.android.panel.interfaces.ContentScrollMeasurer
import com.effective.android.panel.interfaces.listener.OnPanelChangeListener
import com.effective.android.panel.utils.DisplayUtil
import com.effective.android.panel.view.panel.IPanelView
import com.effective.android.panel.view.panel.PanelView
import com.effective.android.service.media.ServiceImageloader

import java.io.File
import java.text.SimpleDateFormat

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the loader callback for the gallery cursor and as the click listener for the attachment
 * buttons. The lint suppression covers the many full `notifyDataSetChanged` refreshes of the image
 * adapter.
 */
@SuppressLint("NotifyDataSetChanged")
class PlanCheckActivity : CommonVmActivity<PlanCheckVM>(), LoaderManager.LoaderCallbacks<Cursor>,
    View.OnClickListener {

    companion object {
        /**
         * Evaluates to 15 × 60 = 900. It is public in the companion, so other classes can read it
         * without an instance.
         */
        const val AudioRecordMaxTime = 15 * 60

        /**
         * Kept in the companion, so it outlives a single activity instance for the life of the
         * process. The latest-image observer uses it so the same recent photo is not offered
         * again.
         */
        var latestImageName: String? = null

        /**
         * Launches a new check-in for `dateString`, which defaults to the plan's current clock
         * date. `pickClockTime` is read back with `getLongExtra` and a default of 0, and only
         * values above 0 are forwarded on submit.
         */
        @SuppressLint("SimpleDateFormat")
        fun start(
            activity: Activity,
            plan: PlanInfo,
            dateString: String? = plan.nowClockDate(),
            pickClockTime: Long? = null
        ) {
            // When check-in is not allowed, a `MainActivity` caller is sent to the plan detail
            // screen instead, and any other caller gets no navigation at all.
            if (!PlanUtils.checkClockEnable(activity, plan)) {
                if (activity is MainActivity) {
                    PlanDetailActivity.start(activity, plan)
                }
                return
            }
            val intent = Intent(activity, PlanCheckActivity::class.java)
            // These keys must match the lazy readers further down the class. A typo would silently
            // give null or the default value.
            intent.putExtra("extra_date", dateString)
            intent.putExtra("extra_plan", plan)
            intent.putExtra("extra_time", pickClockTime)
            activity.startActivityForResult(
                intent,
                REQUEST_CHECK
            )
        }

        /**
         * Sets both camera flags. `initView` then adds the file at `CameraUtils.getTempFile()`, or
         * `getTempFileForDual()` when `dualCamera` is true, straight away without opening the
         * camera.
         */
        fun startWithCamera(activity: Activity, plan: PlanInfo, dualCamera: Boolean) {
            if (!PlanUtils.checkClockEnable(activity, plan)) {
                if (activity is MainActivity) {
                    PlanDetailActivity.start(activity, plan)
                }
                return
            }
            val intent = Intent(activity, PlanCheckActivity::class.java)
            intent.putExtra("extra_date", plan.nowClockDate())
            intent.putExtra("extra_plan", plan)
            intent.putExtra("extra_start_clock_with_camera_dual", dualCamera)
            intent.putExtra("extra_start_clock_with_camera", true)
            activity.startActivityForResult(intent, REQUEST_CHECK)
        }

        /**
         * Starts a timed check-in. The three timing values travel as one `RecordTimeClockData`,
         * which `onCreate` reads into `recordTimeClockData` before `initView` runs, so the
         * new-record branch can show the duration label.
         */
        fun start(
            activity: Activity,
            plan: PlanInfo,
            timeClockDuration: Int,
            timeClockStartTime: Long,
            timeClockEndTime: Long,
        ) {
            if (!PlanUtils.checkClockEnable(activity, plan)) {
                if (activity is MainActivity) {
                    PlanDetailActivity.start(activity, plan)
                }
                return
            }
            val intent = Intent(activity, PlanCheckActivity::class.java)
            intent.putExtra("extra_date", plan.nowClockDate())
            intent.putExtra("extra_plan", plan)
            intent.putExtra(
                "extra_clock_time_data",
                RecordTimeClockData(
                    timeClockDuration,
                    timeClockStartTime,
                    timeClockEndTime
                )
            )
            activity.startActivityForResult(intent, REQUEST_CHECK)
        }

        /**
         * Opens an existing record for editing, with no `checkClockEnable` gate. The date extra is
         * `clockInDate` formatted as `yyyy-MM-dd`. A non-null `record` skips loading the draft and
         * prefills fields from the record, and its `recordId` goes with the submit.
         */
        @SuppressLint("SimpleDateFormat")
        fun start(activity: Activity, plan: PlanInfo, record: Record) {
            val intent = Intent(activity, PlanCheckActivity::class.java)
            intent.putExtra("extra_record", record)
            intent.putExtra("extra_plan", plan)
            val format = SimpleDateFormat("yyyy-MM-dd")
            intent.putExtra("extra_date", format.format(record.clockInDate))
            activity.startActivityForResult(
                intent,
                REQUEST_CHECK
            )
        }
    }

    /**
     * Floating view that offers the newest gallery image. It stays null until one is offered. It
     * is hidden when an image is added, when the text field gains focus, in `onPause`, when it is
     * clicked, and 10 seconds after it appears.
     */
    private var popImage: View? = null

    override fun getLayoutRes(): Int {
        return R.layout.activity_plan_check
    }

    override fun getViewModelClass(): Class<PlanCheckVM> {
        return PlanCheckVM::class.java
    }

    /**
     * The safe cast yields null when the extra is missing or of another type. `onCreate` finishes
     * the activity in that case.
     */
    private val plan: PlanInfo? by lazy {
        intent.getSerializableExtra("extra_plan") as? PlanInfo
    }

    private val record: Record? by lazy {
        intent.getSerializableExtra("extra_record") as? Record
    }

    private val startWithCamera by lazy {
        intent.getBooleanExtra(
            "extra_start_clock_with_camera",
            false
        )
    }

    private val startWithCameraDual by lazy {
        intent.getBooleanExtra(
            "extra_start_clock_with_camera_dual",
            false
        )
    }

    private val date: String? by lazy {
        intent.getStringExtra("extra_date")
    }

    /**
     * Holds 0 when the extra is absent. Submit sends null unless the value is above 0.
     */
    private val pickClockTime by lazy {
        intent.getLongExtra("extra_time", 0)
    }

    /**
     * The adapter's `data` is the one image list that submit, draft saving, the count limits and
     * the latest-image offer all read.
     */
    internal val adapter by lazy { ImagePreviewAdapter(this) }

    private val imageLoader: ServiceImageloader by lazy { ServiceImageloader.getInstance() }

    private val loaderManager by lazy { LoaderManager.getInstance(this) }

    /**
     * Filled from the edited record, from the draft, or from the location picker result. Only its
     * `title` leaves this class, as the poi on submit and in the draft.
     */
    var currentLocation: SelectPoiLocationActivity.PoiLocation? = null

    /**
     * A non-null value means one clip is attached. The voice button opens the recorder only while
     * this is null, and submit sends `AudioData(null)` in its place.
     */
    private var mAudioData: AudioData? = null

    private var mAudioPopupWindow: AudioPopupWindow? = null

    /**
     * Defaults to 3. It becomes 9 in `onCreate` for VIP accounts or listed special groups, and
     * after a successful purchase event.
     */
    private var selectImageCount = 3

    var isSelectSendMoment = false

    /**
     * Can come from the intent extra, the edited record or the draft. The record and draft paths
     * assign it only while it is still null, so the intent value wins, then the record, then the
     * draft.
     */
    private var recordTimeClockData: RecordTimeClockData? = null

    /**
     * Must run after `recordTimeClockData` is set in `onCreate`. It fills the header, tints the
     * icons, selects success by default, sets up the image list and then prefills from the record
     * or from defaults. The early `return` in the target-count check ends the method, so nothing
     * can be placed after it.
     */
    private fun initView() {

        // `HomeState.assetMap` is keyed by `Int`, so `assetId` is converted first. A missing asset
        // passes a null URL to `loadImage`.
        val asset = HomeState.assetMap[plan?.assetId?.toInt()]
        ImageLoadUtils.loadImage(findViewById(R.id.iv_plan), asset?.url)
        findViewById<TextView>(R.id.tv_title).text = plan!!.title

        // Both compound icons are tinted with the skin's primary colour before they are attached
        // to their labels.
        val drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.ic_time_clock_duration)
        if (drawable != null) {
            DrawableCompat.wrap(drawable)
            DrawableCompat.setTint(
                drawable,
                SkinUtils.getColorCompat(this, R.color.colorPrimary)
            )
            findViewById<TextView>(R.id.tv_time_clock).setCompoundDrawablesWithIntrinsicBounds(
                drawable, null, null, null
            )
        }
        val locationDrawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.ic_location)
        if (locationDrawable != null) {
            DrawableCompat.wrap(locationDrawable)
            DrawableCompat.setTint(
                locationDrawable,
                SkinUtils.getColorCompat(this, R.color.colorPrimary)
            )
            findViewById<TextView>(R.id.tv_location).setCompoundDrawablesWithIntrinsicBounds(
                locationDrawable, null, null, null
            )
        }

        // A new screen starts with the success option selected, and submit reads this selection
        // from `success_layout`.
        switchPlanState(true)
        findViewById<RecyclerView>(R.id.recycler_view).let {
            it.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            it.addItemDecoration(createItemDecoration())
            adapter.setSelectImageCount(selectImageCount)
            // The count check only blocks non-VIP users; the tip dialog offers the upgrade. For
            // example, a non-VIP user at 3 items with a limit of 3 sees the tip. Otherwise, a plan
            // that forces pictures and allows only the camera opens the camera directly, dual when
            // `cameraMode` is 1, and every other plan gets the pick sheet.
            adapter.setAddClickListener {
                if (adapter.itemCount >= selectImageCount && (!Sdks.account.isVip())) {
                    showVipPicTip()
                } else {
                    if (plan?.attributes?.forcePic == true && plan?.attributes?.onlyCamera == true) {
                        CameraUtils.doCamera(
                            this,
                            plan?.attributes?.cameraMode == 1
                        )
                    } else {
                        showPickImageDialog()
                    }
                }
                popImage?.isVisible = false
            }
            // Opens the preview with the whole current list and the clicked item.
            adapter.setImgClickListener {
                ImagePreviewActivity.start(this, adapter.data, it)
            }
            it.adapter = adapter
            // Hidden at first. The draft observer and the camera and picker paths make it visible
            // when they add images.
            it.isVisible = false
        }

        // Edit mode prefills the text, images, audio, time and location from the record's parsed
        // attributes.
        record?.let { editRecord ->
            val recordAttributes = editRecord.loadAttributes()
            findViewById<EmojiAppCompatEditText>(R.id.et_content).setText(recordAttributes?.content)
            /**
             * Puts the caret after the prefilled text, or at 0 when the content is null.
             */
            findViewById<EditText>(R.id.et_content).setSelection(recordAttributes?.content?.length ?: 0)
            val list = arrayListOf<ImageData>()
            recordAttributes?.imageMedias?.forEach { imgMedia ->
                list.add(
                    ImageData(
                        imgMedia
                    )
                )
            }
            if (list.isNotEmpty()) {
                adapter.setData(list)
                adapter.notifyDataSetChanged()
            }
            /**
             * Rebuilds an `AudioData` from the stored media so that delete, submit and the draft
             * see an attached clip. `path` comes from parsing the stored URL as a `Uri`.
             */
            recordAttributes?.audioMedia?.let { audioMedia ->
                bindAudioData(audioMedia)
                mAudioData = AudioData()
                mAudioData!!.path = Uri.parse(audioMedia.url).path
                mAudioData!!.uri = audioMedia.url
                mAudioData!!.url = audioMedia.url
                mAudioData!!.duration = audioMedia.duration
                mAudioData!!.mimeType = audioMedia.mimeType
            }

            recordAttributes?.timeClockData?.let {
                findViewById<TextView>(R.id.tv_time_clock).setText(it.getTimeClockDuration())
                findViewById<TextView>(R.id.tv_time_clock).isVisible = true
            }
            /**
             * Creates a `PoiLocation` only when no location is set yet, then shows its title.
             */
            if (!TextUtils.isEmpty(recordAttributes?.poi)) {
                if (currentLocation == null) {
                    currentLocation =
                        SelectPoiLocationActivity.PoiLocation(recordAttributes?.poi)
                }
                findViewById<TextView>(R.id.tv_location).setText(currentLocation!!.title)
                findViewById<TextView>(R.id.tv_location).isVisible = true
            }
            /**
             * Adopts the record's time data only when it has a positive duration and nothing came
             * from the intent. For example, `timeClockDuration` 0 or null leaves the field
             * untouched.
             */
            if ((recordAttributes?.timeClockDuration ?: 0) > 0 && recordTimeClockData == null) {
                recordTimeClockData = recordAttributes?.timeClockData
                findViewById<TextView>(R.id.tv_time_clock).setText(recordTimeClockData!!.getTimeClockDuration())
                findViewById<TextView>(R.id.tv_time_clock).isVisible = true
            }
        } ?: kotlin.run {
            // New-record branch: it applies the plan's default text, handles the
            // launch-with-camera case and shows any timed data passed in the intent.
            if (!TextUtils.isEmpty(plan!!.attributes?.defaultClockinText)) {
                findViewById<EmojiAppCompatEditText>(R.id.et_content).setText(
                    plan!!.attributes?.defaultClockinText
                )
            }
            if (startWithCamera) {
                onAddImageFromCamera(if (startWithCameraDual) CameraUtils.getTempFileForDual() else CameraUtils.getTempFile())
            }
            recordTimeClockData?.let {
                findViewById<TextView>(R.id.tv_time_clock).setText(it.getTimeClockDuration())
                findViewById<TextView>(R.id.tv_time_clock).isVisible = true
            }
        }

        val operationConfig = HomeState.operationConfig

        // Tips are split on a full-width semicolon and one is picked at random. For example,
        // `a；b；c` gives three entries and an index from 0 to 2.
        if (!TextUtils.isEmpty(operationConfig.clocktips)) {
            val tips = operationConfig.clocktips!!.split("；")
            if (tips.isNotEmpty()) {
                val index = tips.indices.random()
                findViewById<TextView>(R.id.tv_tips).setText(tips[index])
            }
        }

        // A target count with `countType` 2 sets the progress hint and returns. The `planGoal`
        // check sets the same hint for the remaining plans.
        if (plan?.attributes?.planTargetCount != null) {
            if (plan?.attributes?.planTargetCount?.countType == 2) {
                findViewById<EmojiAppCompatEditText>(R.id.et_content).apply {
                    hint = "为方便计算进度，打卡时请写上当前数量"
                }
                return
            }
        }
        if (plan?.attributes?.planGoal != null) {
            findViewById<EmojiAppCompatEditText>(R.id.et_content).apply {
                hint = "为方便计算进度，打卡时请写上当前数量"
            }
        }
    }

    /**
     * While images are visible the content scrolls by the image row's height plus the text field's
     * height, for example 80 + 120 = 200 px. Otherwise the library's default distance is used.
     */
    private fun contentScrollMeasurer(): ContentScrollMeasurer {
        return object : ContentScrollMeasurer {
            override fun getScrollDistance(defaultDistance: Int): Int {
                val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
                return if (recyclerView.visibility == View.VISIBLE) {
                    recyclerView.height + findViewById<EmojiAppCompatEditText>(R.id.et_content).height
                } else {
                    defaultDistance
                }
            }

            override fun getScrollViewId(): Int {
                return R.id.recycler_view
            }
        }
    }

    /**
     * Built once in `onStart`. The null check stops a new helper from being built on every return
     * to the foreground.
     */
    private var panelSwitchHelper: PanelSwitchHelper? = null

    override fun onStart() {
        super.onStart()
        if (panelSwitchHelper == null) {
            panelSwitchHelper = PanelSwitchHelper
                .Builder(this).addPanelChangeListener(object : OnPanelChangeListener {
                    // The keyboard shows the input bar with the toggle unselected, a panel shows
                    // it with the toggle selected, and the none state hides the bar.
                    override fun onKeyboard() {
                        findViewById<View>(R.id.input_layout).isVisible = true
                        findViewById<View>(R.id.input_btn).isSelected = false
                    }

                    override fun onNone() {
                        findViewById<View>(R.id.input_layout).isVisible = false
                    }

                    override fun onPanel(view: IPanelView?) {
                        findViewById<View>(R.id.input_layout).isVisible = true
                        findViewById<View>(R.id.input_btn).isSelected = true
                    }

                    // When the emoji panel changes size, its pages are rebuilt to fit, with 30 dp
                    // converted to pixels taken off the height. For example, a 300 px panel at
                    // density 2 gets 240 px.
                    override fun onPanelSizeChange(
                        panelView: IPanelView?,
                        portrait: Boolean,
                        oldWidth: Int,
                        oldHeight: Int,
                        width: Int,
                        height: Int
                    ) {
                        panelView?.run {
                            if (this is PanelView) {
                                when (id) {
                                    R.id.panel_emotion -> {
                                        this@PlanCheckActivity.findViewById<EmotionPagerView>(R.id.view_pager)
                                            .buildEmotionViews(
                                                this@PlanCheckActivity.findViewById(R.id.pageIndicatorView),
                                                this@PlanCheckActivity.findViewById(R.id.et_content),
                                                Emotions.getEmotions(),
                                                width,
                                                height - DisplayUtils.dip2px(
                                                    this@PlanCheckActivity,
                                                    30f
                                                )
                                            )
                                    }
                                }
                            }
                        }
                    }
                }).addContentScrollMeasurer(contentScrollMeasurer()).build()
        }
    }

    private fun initViewModel() {
        // The draft is loaded only for a new check-in, never when editing a record. A missing plan
        // id becomes an empty string.
        if (record == null) {
            val planId = plan?.planId ?: ""
            viewModel.loadDraft(planId)
        }
        //打卡监听
        viewModel.clockInLd().observe(this) {
            LoadingMaker.hideLoading()
            // `first` holds the saved record and `second` holds an error text or code. A record
            // together with a non-empty error means the check-in was saved but media upload
            // failed, so the user sees a toast, an error log is posted, and the screen still
            // returns `RESULT_OK`.
            if (it?.first != null) {
                if (!TextUtils.isEmpty(it?.second)) {
                    LogUtils.e("clock", "uploadImage fail" + it?.second)
                    ToastUtils.show(this, getString(R.string.plancheckactivity_uoload_media_failed))
                    val errorJson = PlanLogger.getClockInError(plan, it?.second)
                    EventbusUtils.post(ErrorLogEvent(errorJson))
                }
                // The check result is true when the record's attribute `type` is 0.
                val check = it.first!!.loadAttributes()?.type == 0
                // A positive supervise score takes priority over `addac`. For example, a
                // `superviseScore` of 0 is dropped by `takeIf`, so `addac` is sent.
                val score =
                    it.first?.loadAttributes()?.supervise?.superviseScore?.takeIf { it > 0 }
                        ?: it.first?.loadAttributes()?.addac
                val result = Intent().apply {
                    putExtra("extra_check_result", check)
                    putExtra("extra_check_score", score)
                }
                setResult(Activity.RESULT_OK, result)
                finish()
            } else {
                // Code `"101"` opens login and closes this screen. Any other failure shows the
                // message, or a generic string when it is empty, and posts an error log.
                if (it?.second == "101") {
                    Sdks.account.login(this)
                    finish()
                } else {
                    ToastUtils.show(
                        this,
                        if (it?.second.isNullOrEmpty()) {
                            ContextProvider.getGlobalApplication().resources.getString(R.string.plancheckactivity_clock_in_failed)
                        } else {
                            it?.second ?: (ContextProvider.getGlobalApplication().resources.getString(
                                R.string.plancheckactivity_clock_in_failed
                            ))
                        }
                    )
                    val errorJson = PlanLogger.getClockInError(plan, it?.second)
                    EventbusUtils.post(ErrorLogEvent(errorJson))
                }
            }
        }

        viewModel.draftLd().observe(this) {
            // draft
            if ((it.content?.length ?: 0) > (findViewById<EditText>(R.id.et_content)?.text?.length ?: 0)) {
                findViewById<EditText>(R.id.et_content).setText(it.content)
                findViewById<EditText>(R.id.et_content).setSelection(it.content?.length ?: 0)
            }

            // Images are parsed from the draft's JSON, and entries whose file no longer exists are
            // dropped.
            val imgList = GsonUtils.getObj<ArrayList<ImageData>>(
                it.imageList,
                ImageData.LIST_TYPE
            )?.filterTo(arrayListOf()) { FileUtils.fileExists(it.imagePath) }
            if (imgList?.isNotEmpty() == true) {
                findViewById<RecyclerView>(R.id.recycler_view).isVisible = true
                adapter.setData(imgList)
                adapter.notifyDataSetChanged()
            }
            // The draft's audio is shown through a `RecordMedia` and kept as the attached clip.
            GsonUtils.getObj<AudioData>(it.audio)?.let { audioData ->
                val recordMedia = RecordMedia().apply {
                    url = audioData.url
                    mimeType = audioData.mimeType
                    duration = audioData.duration
                }
                bindAudioData(recordMedia)
                mAudioData = audioData
            }
            it.poi?.also { poi ->
                if (!TextUtils.isEmpty(poi)) {
                    if (currentLocation == null) {
                        currentLocation = SelectPoiLocationActivity.PoiLocation(poi)
                    }
                    findViewById<TextView>(R.id.tv_location).setText(currentLocation!!.title)
                    findViewById<TextView>(R.id.tv_location).isVisible = true
                }
            }
            // Uses the draft's timing only when its duration is positive and no earlier source set
            // `recordTimeClockData`.
            if (it.timeClockDuration > 0 && recordTimeClockData == null) {
                recordTimeClockData = RecordTimeClockData(
                    it.timeClockDuration,
                    it.timeClockStartTime,
                    it.timeClockEndTime
                )
                findViewById<TextView>(R.id.tv_time_clock).setText(recordTimeClockData!!.getTimeClockDuration())
                findViewById<TextView>(R.id.tv_time_clock).isVisible = true
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initListener() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Tapping empty space on the root layout hides the keyboard.
        findViewById<RelativeLayout>(R.id.root_layout).setOnClickListener {
            findViewById<EmojiAppCompatEditText>(R.id.et_content).hideKeyboard()
        }
        findViewById<FrameLayout>(R.id.success_layout).setOnClickListener {
            switchPlanState(true)
        }

        findViewById<FrameLayout>(R.id.failure_layout).setOnClickListener {
            switchPlanState(false)
        }
        // Empty text gets a fallback. Success with no images uses the completion string, success
        // with images sends an empty string, and failure uses the not-reached string. A plan that
        // forces pictures blocks submit when no image is attached, whatever the text.
        findViewById<View>(R.id.btn_clock).setOnClickListener {
            findViewById<EmojiAppCompatEditText>(R.id.et_content).hideKeyboard()

            var content = findViewById<EmojiAppCompatEditText>(R.id.et_content).text.toString()

            val imgList = adapter.data
            val itemCount = imgList.size
            // Success or failure is read from the selection that `switchPlanState` keeps on
            // `success_layout`.
            val state = findViewById<FrameLayout>(R.id.success_layout).isSelected
            if (content.isEmpty()) {
                content = if (state) {
                    if (itemCount == 0) {
                        ContextProvider.getGlobalApplication().resources.getString(R.string.plancheckactivity_complete_clock_in)
                    } else {
                        ""
                    }
                } else {
                    ContextProvider.getGlobalApplication().resources.getString(R.string.not_reached)
                }
            }
            if (plan?.attributes?.forcePic == true && itemCount == 0) {
                // 强制上传图片
                ToastUtils.show(this, getString(R.string.plan_clock_force_pic))
                return@setOnClickListener
            }
            plan?.let {
                // Audio falls back to `AudioData(null)`. `recordId` is non-null only when editing.
                // The loading dialog shown next is hidden in the `clockInLd` observer.
                viewModel.doPlanClockIn(
                    content,
                    RecordMediaData(imgList, mAudioData ?: AudioData(null)),
                    it,
                    date!!,
                    state,
                    currentLocation?.title,
                    recordTimeClockData,
                    record?.recordId,
                    if (pickClockTime > 0) {
                        pickClockTime
                    } else {
                        null
                    }
                )
                LoadingMaker.showLoading(this)
                // Also posts a moment with the same text and images when that option is on.
                if (isSelectSendMoment) {
                    viewModel.sendMoment(content, imgList)
                }
            }
        }

        // Waits for the first layout so the image row's first child has a size. The listener
        // removes itself, so `latestImgLd` is observed only once.
        findViewById<RecyclerView>(R.id.recycler_view).viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<RecyclerView>(R.id.recycler_view).viewTreeObserver.removeOnGlobalLayoutListener(
                        this
                    )
                    viewModel.latestImgLd().observe(this@PlanCheckActivity) { imageData ->
                        imageData.imageName
                        // Offer an image added within the last 30 seconds
                        val shouldShow: Boolean
                        // The image must be strictly newer than now and at most 30 seconds old.
                        // For example, with an add time of 1000, 1020 passes, while 1000 and 1031
                        // fail.
                        shouldShow =
                            System.currentTimeMillis() / 1000 > imageData.imageAddTime &&
                                    System.currentTimeMillis() / 1000 - imageData.imageAddTime <= 30
                        // Skips an image that has already been offered, using the name kept in the
                        // companion.
                        if (shouldShow && TextUtils.equals(imageData.imageName, latestImageName)) {
                            return@observe
                        }
                        // The image is offered only while no images are attached.
                        if (shouldShow && adapter.data.isEmpty()) {
                            latestImageName = imageData.imageName
                            popImage =
                                LayoutInflater.from(applicationContext)
                                    .inflate(
                                        R.layout.pop_plan_check_latest_image,
                                        null,
                                        false
                                    )
                            popImage?.alpha = 0.94f
                            val lp = RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            // Returns without adding the view when the row has no laid-out child
                            // yet.
                            val firstChild =
                                findViewById<RecyclerView>(R.id.recycler_view).getChildAt(
                                    0
                                ) ?: return@observe
                            // Places the view to the right of the first child plus 5 dp, and
                            // vertically at child height plus text height minus 154 dp. For
                            // example, 200 + 300 - 308 at density 2 gives 192 px.
                            lp.setMargins(
                                firstChild.width + DisplayUtil.dip2px(applicationContext, 5f),
                                firstChild.height + findViewById<EmojiAppCompatEditText>(
                                    R.id.et_content
                                ).height - DisplayUtil.dip2px(
                                    applicationContext,
                                    154f
                                ),
                                0,
                                0
                            )
                            popImage?.let { view ->
                                imageLoader.load(
                                    view.findViewById<ImageView>(
                                        R.id.iv_img
                                    ), imageData.imageUri ?: ""
                                )
                            }
                            // A tap adds only this image through `onSelectImageList`, which
                            // replaces the adapter's list. That list is empty, because the view is
                            // only offered when no images are attached.
                            popImage?.let { view ->
                                view.setOnClickListener {
                                    val list = arrayListOf(imageData)
                                    onSelectImageList(list)
                                    popImage?.isVisible = false
                                }
                            }
                            findViewById<RelativeLayout>(R.id.keep_container).addView(
                                popImage,
                                lp
                            )
                            // Hides the view automatically after 10 × 1000 = 10000 ms.
                            popImage?.postDelayed(
                                {
                                    popImage?.isVisible = false
                                },
                                (10 * 1000).toLong()
                            )
                        }
                    }
                }
            }
        )

        findViewById<EmojiAppCompatEditText>(R.id.et_content).setOnFocusChangeListener { _, z ->
            if (z) {
                popImage?.isVisible = false
            }
        }

        // These buttons are routed to `onClick`, which tells them apart by view id.
        findViewById<FrameLayout>(R.id.layout_camera).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.layout_dual_camera).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.layout_location).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.layout_pic).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.layout_voice).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_delete_audio).setOnClickListener(this)
    }

    /**
     * The gallery cursor goes to the view model, which publishes the newest image through
     * `latestImgLd`.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        viewModel.loadLatestImage(data)
    }

    /**
     * Each branch compares the clicked id with the id of a view looked up by its resource id. The
     * camera, dual and album buttons enforce `selectImageCount` for every user, so a VIP is
     * stopped at 9 and others at 3.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            findViewById<FrameLayout>(R.id.layout_camera).id -> {
                if (adapter.data.size >= selectImageCount) {
                    ToastUtils.show(
                        this,
                        getString(R.string.select_image_max_count_pictures, selectImageCount)
                    )
                    return
                }
                CameraUtils.doCamera(this, false)
            }

            findViewById<FrameLayout>(R.id.layout_dual_camera).id -> {
                if (adapter.data.size >= selectImageCount) {
                    ToastUtils.show(
                        this,
                        getString(R.string.select_image_max_count_pictures, selectImageCount)
                    )
                    return
                }
                CameraUtils.doCamera(this, true)
            }

            findViewById<FrameLayout>(R.id.layout_pic).id -> {
                if (adapter.data.size >= selectImageCount) {
                    ToastUtils.show(
                        this,
                        getString(R.string.select_image_max_count_pictures, selectImageCount)
                    )
                    return
                }
                // The picker receives the current list as JSON along with the limit. Its result
                // replaces the list in `onActivityResult`.
                PermissionManager.get().inject(this).request(object : ResultCall {
                    @SuppressLint("SimpleDateFormat")
                    override fun granted() {
                        ImagePickerActivity.start(
                            this@PlanCheckActivity,
                            REQUEST_IMG,
                            GsonUtils.getJsonString(adapter.data),
                            selectImageCount
                        )
                    }

                    override fun denied(hasPermissionDenyeverager: Boolean) {
                        ToastUtils.show(
                            this@PlanCheckActivity,
                            ContextProvider.getGlobalApplication().getString(
                                R.string.plancheckactivity_failed_to_obtain_photo_album_permission
                            )
                        )
                    }
                }, PermissionConfig.Builder()
                    .addPermission(
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    )
                    .setExplanation(getString(R.string.base_permission_write_exteral_storage_introduct))
                    .build()
                )
            }
            // Opens the location picker with the current location. The result comes back under
            // `SelectPoiLocationActivity.REQUEST_CODE`.
            findViewById<FrameLayout>(R.id.layout_location).id, findViewById<TextView>(R.id.tv_location).id -> {
                PermissionManager.get().inject(this).request(object : ResultCall {
                    override fun granted() {
                        SelectPoiLocationActivity.start(
                            this@PlanCheckActivity,
                            currentLocation
                        )
                    }

                    override fun denied(hasPermissionDenyeverager: Boolean) {
                        ToastUtils.show(
                            this@PlanCheckActivity,
                            ContextProvider.getGlobalApplication().getString(
                                R.string.plancheckactivity_failed_to_obtain_location_permission
                            )
                        )
                    }
                }, PermissionConfig.Builder()
                    .addPermission(
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    )
                    .setExplanation(getString(R.string.base_permission_location_introduct))
                    .build()
                )
            }

            // Acts only when a clip is attached. It hides the audio views and clears the clip, so
            // the voice button can record again.
            findViewById<ImageView>(R.id.iv_delete_audio).id -> {
                mAudioData?.let {
                    hideAudioData()
                    mAudioData = null
                }
            }

            // The recorder popup opens only while no clip is attached. A finished recording
            // arrives as a `RecordDoneEvent`, which is handled on the main thread.
            findViewById<FrameLayout>(R.id.layout_voice).id -> {
                PermissionManager.get().inject(this).request(object : ResultCall {
                    override fun granted() {
                        if (mAudioData == null) {
                            mAudioPopupWindow = AudioPopupWindow(this@PlanCheckActivity)
                            mAudioPopupWindow?.show()
                        }
                    }

                    override fun denied(hasPermissionDenyeverager: Boolean) {
                        this@PlanCheckActivity.let {
                            ToastUtils.show(it, it.getString(R.string.permission_request_audio))
                        }
                    }
                }, PermissionConfig.Builder()
                    .addPermission(
                        arrayOf(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    )
                    .setExplanation(getString(R.string.base_permission_audio_introduct))
                    .build()
                )
            }
        }
    }

    /**
     * Only `RESULT_OK` results are handled. The album result replaces the image list. A camera
     * result appends the temp file and asks the view model to save that picture.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMG) {
                onSelectImageList(
                    GsonUtils.getObj<ArrayList<ImageData>>(
                        data?.getStringExtra("extra_img_list"),
                        ImageData.LIST_TYPE
                    )
                )
            }
            if (requestCode == REQUEST_CAMERA) {
                onAddImageFromCamera(CameraUtils.getTempFile())
                viewModel.saveCameraPic(CameraUtils.getTempFile())
            }
            if (requestCode == REQUEST_DUAL_CAMERA) {
                onAddImageFromCamera(CameraUtils.getTempFileForDual())
                viewModel.saveCameraPic(CameraUtils.getTempFileForDual())
            }
            if (requestCode == SelectPoiLocationActivity.REQUEST_CODE) {
                // A null or wrong-typed result clears `currentLocation` and hides the label.
                currentLocation = data?.getSerializableExtra("result_select") as? SelectPoiLocationActivity.PoiLocation
                if (currentLocation != null) {
                    findViewById<TextView>(R.id.tv_location).setText(currentLocation!!.title)
                    findViewById<TextView>(R.id.tv_location).isVisible = true
                } else {
                    findViewById<TextView>(R.id.tv_location).isVisible = false
                }
            }
        }
    }

    /**
     * When there is no text, no images and no valid audio, the draft is deleted. Otherwise a draft
     * is saved. Prefilled default text counts as content, so it causes a save. Both paths then
     * leave through `super.onBackPressed()`.
     */
    override fun onBackPressed() {
        val content = findViewById<EmojiAppCompatEditText>(R.id.et_content).text.toString()
        val imgList = adapter.data
        if (content.isEmpty() && imgList.isEmpty() && mAudioData?.isValid != true) {
            //空草稿
            plan?.run {
                planId?.let { viewModel.deleteDraft(it) }
            }
            super.onBackPressed()
        } else {
            //存储草稿
            RecordDraft().apply {
                planId = plan?.planId ?: ""
                this.content = content
                this.imageList = imgList.let { data ->
                    GsonUtils.getJsonString(data)
                }
                poi = currentLocation?.title
                mAudioData?.let {
                    // The clip is replaced by the copy that `copyToSaveDraft` returns, and the
                    // draft stores that copy as JSON.
                    mAudioData = viewModel.copyToSaveDraft(it)
                    audio = GsonUtils.getJsonString(mAudioData)
                }
                recordTimeClockData?.let {
                    timeClockDuration = it.duration
                    timeClockStartTime = it.startTime
                    timeClockEndTime = it.endTime
                }
                viewModel.insertDraft(this)
            }
            super.onBackPressed()
        }
    }

    /**
     * The gallery loader starts only when read permission is already granted; it is not requested
     * here. Timed data is read before `initView` so it can be displayed. `initViewModel` runs
     * last, so the draft observer compares against text that is already prefilled. Registering
     * with EventBus here is matched by unregistering in `onDestroy`.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (PermissionUtils.check(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loaderManager.initLoader(0, null, this)
        }
        if (plan == null) {
            finish()
        }
        recordTimeClockData =
            intent.getSerializableExtra("extra_clock_time_data") as? RecordTimeClockData
        // VIP accounts and plans whose `groupOrgId` appears in `specialGroup` get 9 images. All
        // others keep 3.
        if (Sdks.account.isVip()) {
            selectImageCount = 9
        } else if (plan?.groupOrgId != null && HomeState.operationConfig.specialGroup.contains(plan?.groupOrgId!!)) {
            selectImageCount = 9
        }
        initView()
        initListener()
        initViewModel()
        EventbusUtils.register(this)
    }

    /**
     * Uses the same projection, selection and sort as `ImagePickerActivity`, so the latest image
     * matches what the picker lists.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return CursorLoader(
            this,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ImagePickerActivity.projection,
            ImagePickerActivity.selection,
            ImagePickerActivity.selectionArgs,
            ImagePickerActivity.sort
        )
    }

    /**
     * Permission callback for the album option in the pick sheet. On grant it opens the picker
     * with the current list and limit.
     */
    private fun albumResultCall(activity: PlanCheckActivity): ResultCall {
        return object : ResultCall {
            @SuppressLint("SimpleDateFormat")
            override fun granted() {
                ImagePickerActivity.start(
                    activity,
                    REQUEST_IMG,
                    GsonUtils.getJsonString(adapter.data),
                    selectImageCount
                )
            }

            override fun denied(hasPermissionDenyeverager: Boolean) {
                ToastUtils.show(
                    activity,
                    ContextProvider.getGlobalApplication()
                        .getString(R.string.plancheckactivity_failed_to_obtain_photo_album_permission)
                )
            }
        }
    }

    private fun showPickImageDialog() {
        // With `cameraMode` 1 the plain shot option already opens the dual camera, so the separate
        // dual option is left out.
        val cameraDual = plan?.attributes?.cameraMode == 1

        val shot =
            Pair(ContextProvider.getGlobalApplication().getString(R.string.plancheckactivity_shot)) {
                CameraUtils.doCamera(this@PlanCheckActivity, cameraDual)
            }
        val dualShot =
            Pair(ContextProvider.getGlobalApplication().getString(R.string.plancheckactivity_dual_shot)) {
                CameraUtils.doCamera(this@PlanCheckActivity, true)
            }

        // The album option asks only for `WRITE_EXTERNAL_STORAGE` before opening the picker.
        val album =
            Pair(ContextProvider.getGlobalApplication().getString(R.string.plancheckactivity_select_from_album)) {
                PermissionManager.get().inject(this@PlanCheckActivity).request(
                    albumResultCall(this@PlanCheckActivity),
                    PermissionConfig.Builder()
                        .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setExplanation(getString(R.string.base_permission_write_exteral_storage_introduct))
                        .build()
                )
            }
        SimpleOptionSheetDialog(arrayListOf<Pair<String, Function0<Unit>>>().apply {
            add(shot)
            if (!cameraDual) {
                add(dualShot)
            }
            add(album)
        }).show(supportFragmentManager, "tag_pick_image")
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RecordDoneEvent) {
        onRecordSuccess(event.audioFile, event.audioLength)
    }

    /**
     * A successful purchase raises the limit to 9 and passes it to the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PurChaseEvent) {
        if (event.success) {
            selectImageCount = 9
            adapter.setSelectImageCount(selectImageCount)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventbusUtils.unregister(this)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {}

    /**
     * Reads only the image bounds, without decoding pixels, to fill width, height and MIME type.
     * Per `BitmapFactory`, a failed decode leaves width and height at -1. The new image is
     * appended to a copy of the current list, and a null file is ignored.
     */
    private fun onAddImageFromCamera(file: File?) {
        if (file != null) {
            val insertImg = ImageData()
            insertImg.imageUri = Uri.fromFile(file).toString()
            insertImg.imagePath = file.absolutePath
            insertImg.imageName = file.name
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.absolutePath, options)
            insertImg.imageWidth = options.outWidth
            insertImg.imageHeight = options.outHeight
            insertImg.imageMimeType = options.outMimeType
            val data = arrayListOf<ImageData>()
            data.addAll(adapter.data)
            data.add(insertImg)
            findViewById<RecyclerView>(R.id.recycler_view).isVisible = true
            adapter.setData(data)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Replaces the whole list and drops null entries. A null list leaves everything unchanged.
     */
    private fun onSelectImageList(data: List<ImageData?>?) {
        if (data != null) {
            findViewById<RecyclerView>(R.id.recycler_view).isVisible = true
            adapter.setData(data.filterNotNull())
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Builds the display media from the recorded file with a fixed `audio/aac` type, and keeps the
     * file and duration as the attached clip.
     */
    fun onRecordSuccess(audioFile: File, duration: Long) {
        val recordMedia = RecordMedia().apply {
            url = Uri.fromFile(audioFile).toString()
            mimeType = "audio/aac"
            this.duration = duration
        }
        bindAudioData(recordMedia)
        mAudioData = AudioData(audioFile, duration)
    }

    /**
     * `run` on the resource id makes `this` the id of the audio view. It shows that view and the
     * delete button, then binds the media.
     */
    private fun bindAudioData(recordMedia: RecordMedia) {
        R.id.record_audio_view.run {
            findViewById<RecordAudioViewV2>(this).isVisible = true
            findViewById<ImageView>(R.id.iv_delete_audio).isVisible = true
            findViewById<RecordAudioViewV2>(this).bindAudioData(recordMedia)
        }

    }

    private fun hideAudioData() {
        R.id.record_audio_view.run {
            findViewById<RecordAudioViewV2>(this).isVisible = false
            findViewById<ImageView>(R.id.iv_delete_audio).isVisible = false
        }
    }

    /**
     * Every item except the one at adapter position 0 gets a 5 dp left offset. The indexed
     * assignment calls `Rect.set(left = marg, 0, 0, 0)`.
     */
    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val postion = parent.getChildAdapterPosition(view)
                if (postion != 0) {
                    val marg = DisplayUtil.dip2px(applicationContext, 5f)
                    outRect[marg, 0, 0] = 0
                }
            }
        }
    }

    /**
     * Hides the image offer and stops any audio that is playing when the screen leaves the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        popImage?.isVisible = false
        AudioPlayManager.instance.stop(false)
    }

    /**
     * Dismisses an open recorder popup and drops the reference, so the next voice tap creates a
     * new one.
     */
    override fun onStop() {
        super.onStop()
        mAudioPopupWindow?.run {
            if (isShowing == true) {
                dismiss()
            }
        }
        mAudioPopupWindow = null
    }

    /**
     * Shows the upgrade prompt. Its right button opens the member detail screen and logs that
     * event.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun showVipPicTip() {
        val cancel = ContextProvider.getGlobalApplication().getString(R.string.got_it)
        val sure =
            ContextProvider.getGlobalApplication().getString(R.string.go_to_update_vip)
        val dialog =
            DefaultAlertDialog(this, "请升级会员", " 会员可以添加9张图片哦～", cancel, sure)
        dialog.setRightClickListener {
            MemberDetailActivity.start(this)
            PlanLogger.vPremiumDetail("3")
        }
        dialog.show()
    }

    /**
     * Keeps the success pair and the failure pair opposite. Submit reads the success selection on
     * `success_layout`.
     */
    private fun switchPlanState(state: Boolean) {
        findViewById<TextView>(R.id.plan_success).isSelected = state
        findViewById<FrameLayout>(R.id.success_layout).isSelected = state
        findViewById<TextView>(R.id.plan_failure).isSelected = !state
        findViewById<FrameLayout>(R.id.failure_layout).isSelected = !state
    }
}
