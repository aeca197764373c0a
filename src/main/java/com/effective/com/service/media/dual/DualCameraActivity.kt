/*
 * Shows two live camera previews, a full-size one and a small draggable inset, and turns them into
 * one composed photo. The camera permission must be granted before initData wires the buttons. A
 * posted runnable then sizes the inset to 40% of the big preview, and initCamera opens a
 * CameraInfo for each view. In same-time mode both cameras shoot back to back. In sequence mode
 * the main camera shoots and is released, and the secondary opens and shoots after a countdown.
 * makePreBitmap draws the secondary shot over the main one at the inset's drag offset; the result
 * is reviewed, and finish saves it as a JPEG and returns it.
 */
package com.effective.com.service.media.dual

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.ds.permission.PermissionConfig
import com.ds.permission.PermissionManager
import com.ds.permission.ResultCall
import com.effective.android.base.activity.BaseVmActivity
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.ScreenUtils
import com.effective.com.service.media.R
import com.effective.com.service.media.Repository
import com.effective.com.service.media.dual.bean.CameraInfo
import com.effective.com.service.media.dual.bean.OpenCameraResult
import com.effective.com.service.media.dual.utils.AutoFitSurfaceView
import com.effective.com.service.media.dual.utils.DragTouchListener

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val tag = "CameraDual"

class DualCameraActivity : BaseVmActivity<DualCameraActivityVM>() {

    companion object {
        /**
         * These mode values are persisted under the double_camera_same_time preference. Any other
         * stored value behaves like same-time mode, because the checks below only test for
         * doubleCameraSequenceTimeMode.
         */
        const val doubleCameraSameTimeMode = 0
        const val doubleCameraSequenceTimeMode = 1

        /**
         * Reads the mode saved by setDoubleCameraMode and defaults to same-time mode when nothing
         * is stored.
         */
        fun checkoutMode(context: Context): Int {
            val sp = context.getSharedPreferences("dual_camera", Context.MODE_PRIVATE);
            return sp.getInt("double_camera_same_time", doubleCameraSameTimeMode);
        }

        /**
         * Both overloads use request code 104; the caller receives RESULT_OK only after a photo
         * has been saved.
         */
        fun start(activity: Activity) {
            activity.startActivityForResult(Intent(activity, DualCameraActivity::class.java), 104)
        }


        fun start(fragment: Fragment) {
            fragment.startActivityForResult(Intent(fragment.context, DualCameraActivity::class.java), 104)
        }

        /**
         * Applied to the root in initData: hides the status bar, dims the system bars, keeps the
         * layout stable and lets the bars come back only briefly on a swipe.
         */
        const val FLAGS_FULLSCREEN =
            View.SYSTEM_UI_FLAG_LOW_PROFILE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * Posted runnables are kept in fields so that onDestroy can remove any that are still pending
     * on the root view.
     */
    private var updateTimer: Runnable? = null
    private var takePhotoRunnable: Runnable? = null
    private var initCameraRunnable: Runnable? = null
    private var adjustLayoutRunnable: Runnable? = null
    private var resetRotateRunnable: Runnable? = null
    /**
     * Countdown tick counter for sequence mode; it is reset to 0 when the countdown ends and in
     * onDestroy.
     */
    var durations = 0
    /**
     * False puts the back camera on view_finder_big and the front camera on view_finder_small;
     * true swaps them.
     */
    private var rotate = false

    var mode: Int = DualCameraActivity.doubleCameraSameTimeMode

    /**
     * mainScenes drives view_finder_big and secondaryScenes drives view_finder_small; each is null
     * after a release or a reported open failure.
     */
    var mainScenes: CameraInfo? = null
    var secondaryScenes: CameraInfo? = null

    /**
     * True while a composed photo is under review; it changes what makeActionUi shows and makes
     * back act as cancel.
     */
    var isShowingPhoto = false
    var resultBp: Bitmap? = null
    /**
     * Countdown length, in seconds, shown before the secondary shot in sequence mode.
     */
    val maxDuration = 3

    /**
     * Last translation of the small preview after a drag, in screen pixels; makePreBitmap maps it
     * onto the photo to place the inset.
     */
    private var smallTranX = 0f
    private var smallTranY = 0f

    /**
     * System camera service used to query and open the cameras
     */
    private val cameraManager: CameraManager by lazy {
        getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }


    /**
     * initData runs only after the camera permission is granted. On denial the root is shown with
     * a toast and no camera is opened.
     */
    private fun checkoutPermission() {
        PermissionManager.get().inject(this).request(object : ResultCall {
            override fun granted() {
                initData()
            }

            override fun denied(never: Boolean) {
                findViewById<FrameLayout>(R.id.root).visibility = View.VISIBLE
                ToastUtils.show(this@DualCameraActivity, "请授权相机权限～")
            }
        }, PermissionConfig.Builder()
            .addPermission(Manifest.permission.CAMERA)
            .setExplanation(getString(R.string.base_permission_camera_introduct))
            .build())
    }

    /** Returns the supported capture formats of all backward compatible cameras */
    private fun getAvailableCameras(): List<FormatItem> {
        // Iterate over the list of cameras and return all the compatible ones
        val items = mutableListOf<FormatItem>()
        // Cameras whose characteristics cannot be read, or that lack BACKWARD_COMPATIBLE, are
        // dropped before anything else.
        cameraManager.cameraIdList.filter {
            try {
                val characteristics = cameraManager.getCameraCharacteristics(it)

                val capabilities = characteristics.get(
                    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES
                )
                capabilities?.contains(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) ?: false
            } catch (e: Exception) {
                false
            }
        }.forEach {
            val characteristics = cameraManager.getCameraCharacteristics(it)

            // The facing word becomes part of the title, which initCamera matches with
            // contains("Front") and contains("Back").
            val name = when (characteristics.get(CameraCharacteristics.LENS_FACING)!!) {
                CameraCharacteristics.LENS_FACING_FRONT -> "Front"
                CameraCharacteristics.LENS_FACING_BACK -> "Back"
                CameraCharacteristics.LENS_FACING_EXTERNAL -> "External"
                else -> "Unknown"
            }
            val capabilities = characteristics.get(
                CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES
            )!!
            val cameraConfig = characteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
            )!!

            // Each camera's JPEG entry is added before its RAW or DEPTH entries. initCamera takes
            // the first title match for each role, so it opens that camera in JPEG.
            items.add(FormatItem("$name JPEG ($it)", it, ImageFormat.JPEG))

            if (capabilities.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW) &&
                cameraConfig.outputFormats.contains(ImageFormat.RAW_SENSOR)) {
                items.add(FormatItem("$name RAW ($it)", it, ImageFormat.RAW_SENSOR))
            }

            if (capabilities.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT) &&
                cameraConfig.outputFormats.contains(ImageFormat.DEPTH_JPEG)) {
                items.add(FormatItem("$name DEPTH ($it)", it, ImageFormat.DEPTH_JPEG))
            }
        }
        return items
    }


    override fun getLayoutRes() = R.layout.activity_dual_camera_layout

    override fun getViewModel() = DualCameraActivityVM::class.java

    /**
     * While a photo is under review, back behaves like the cancel button instead of leaving the
     * screen.
     */
    override fun onBackPressed() {
        if (isShowingPhoto) {
            findViewById<ImageButton>(R.id.cancel_action).performClick()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All view setup waits for the permission result, so nothing is wired if the permission is
        // denied.
        checkoutPermission()
    }

    private fun initData() {
        val root = findViewById<FrameLayout>(R.id.root)
        root.visibility = View.VISIBLE
        val that = this
        ScreenUtils.init(this)
        root.systemUiVisibility = FLAGS_FULLSCREEN
        val topView: ImageButton = findViewById(R.id.capture_button)
        // Shifts the capture button left and up by the right and bottom system insets so it stays
        // clear of the navigation bar, then consumes the insets.
        topView.setOnApplyWindowInsetsListener { v, insets ->
            v.translationX = -insets.systemWindowInsetRight.toFloat()
            v.translationY = -insets.systemWindowInsetBottom.toFloat()
            insets.consumeSystemWindowInsets()
        }
        topView.setOnClickListener {
            // The button stays disabled until makeActionUi or the capture result enables it again,
            // so taps during a capture are ignored.
            it.isEnabled = false
            lifecycleScope.launch(Dispatchers.IO) {
                // Runs on IO because CameraInfo.takePhoto suspends and makePreBitmap blocks on
                // Glide.
                takePhoto()
            }
        }
        mode = checkoutMode(this)

        val rotate_button = findViewById<ImageButton>(R.id.rotate_button)
        rotate_button.setOnClickListener {
            it.isEnabled = false
            // Reopens both cameras with their roles swapped. The button is re-enabled by a
            // runnable posted to the root, so this happens after the current main-thread work.
            initCamera(mode, !rotate)
            resetRotateRunnable = Runnable {
                it.isEnabled = true
            }
            findViewById<FrameLayout>(R.id.root).post(resetRotateRunnable)
        }

        val finish_action = findViewById<ImageButton>(R.id.finish_action)
        finish_action.setOnClickListener {
            lifecycleScope.launch(Dispatchers.IO) {
                resultBp?.run {
                    // The file name joins the date to the hour, the current millis and the mode
                    // with underscores, and the file goes under filesDir.
                    val currentDateFormat =
                        SimpleDateFormat(
                            "yyyy_MM_dd_HH",
                            Locale.US
                        ).format(Date())
                    val f =
                        File(
                            filesDir,
                            currentDateFormat + "_" + System.currentTimeMillis() + "_" + mode + ".jpg"
                        )
                    var saved = false
                    try {
                        // Writes JPEG at quality 100; saved stays false if compress reports
                        // failure or the stream throws IOException.
                        FileOutputStream(f).use { fos ->
                            saved = compress(Bitmap.CompressFormat.JPEG, 100, fos)
                            fos.flush()
                        }
                        LogUtils.d(
                            "Save Bitmap",
                            "The picture is save to your phone!"
                        )
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // The file is passed to the listener only when it was written.
                    withContext(Dispatchers.Main) {
                        if (!saved) {
                            ToastUtils.show(that, "照片保存失败～")
                            return@withContext
                        }
                        Repository.mainRouterListener?.getFileResult(f)
                        that.setResult(Activity.RESULT_OK, Intent())
                        finish()
                    }
                }
            }
        }
        val cancel_action = findViewById<ImageButton>(R.id.cancel_action)
        cancel_action.setOnClickListener {
            // Recycles the reviewed bitmap. In sequence mode the main camera was released during
            // capture, so both cameras are reopened; in same-time mode they are still running and
            // only the controls are reset.
            isShowingPhoto = false
            resultBp?.recycle()
            if (mode == doubleCameraSequenceTimeMode) {
                initCamera(mode, rotate)
            } else {
                makeActionUi()
            }
        }

        // Runs after layout so that view_finder_big has its measured size. The small view gets 40%
        // of each side, so 1080x1920 gives 432x768, before the cameras are opened.
        adjustLayoutRunnable = Runnable {
            val params = findViewById<FrameLayout>(R.id.root).findViewById<AutoFitSurfaceView>(
                R.id.view_finder_small
            ).layoutParams
            params.width = findViewById<FrameLayout>(R.id.root).findViewById<AutoFitSurfaceView>(
                R.id.view_finder_big
            ).width * 4 / 10
            val smallParams = findViewById<FrameLayout>(R.id.root).findViewById<AutoFitSurfaceView>(R.id.view_finder_small).layoutParams
            smallParams.height = findViewById<FrameLayout>(R.id.root).findViewById<AutoFitSurfaceView>(R.id.view_finder_big).height  * 4 / 10
            // Called without rotate, so the first opening always starts unrotated.
            initCamera(mode)
        }
        findViewById<FrameLayout>(R.id.root).post(adjustLayoutRunnable)

        // Only the final translation of a drag is stored; it later positions the inset in the
        // composed photo.
        findViewById<FrameLayout>(R.id.root).findViewById<AutoFitSurfaceView>(
            R.id.view_finder_small
        ).setOnTouchListener(DragTouchListener(object : DragTouchListener.OnDragListener {
            override fun onDragFinish(view: View?, tranX: Float, tranY: Float) {
                smallTranX = tranX
                smallTranY = tranY
            }

            override fun onDragging(view: View?) {
            }
        }))
    }

    /**
     * Resets the screen to the live preview, releases any open cameras, then creates one
     * CameraInfo per view from the available cameras. Only the secondary camera gets the sequence
     * flag, so in sequence mode only the main camera is opened here.
     */
    fun initCamera(mode: Int, rotate: Boolean = false) {
        LogUtils.d("CameraDual", "mode:$mode , rotate:$rotate")
        isShowingPhoto = false
        makeActionUi()
        this.rotate = rotate
        releaseCameraIfExit()
        getAvailableCameras().forEach {
            if (rotate) {
                if (it.title.contains("Front")) {
                    //初始化正面 renderView
                    if (mainScenes == null) {
                        // The null check keeps only the first matching entry, because a camera can
                        // appear with several formats and several cameras can share a facing.
                        CameraInfo(this,
                            rootView.findViewById(R.id.view_finder_big),
                            it.cameraId,
                            it.format).run {
                            start(object : OpenCameraResult {
                                override fun onSuccess() {
                                    LogUtils.d("CameraDual", "mainScenes start success!")

                                }

                                override fun onFail() {
                                    LogUtils.d("CameraDual", "mainScenes start fail!")
                                    mainScenes?.release()
                                    mainScenes = null
                                }
                            })

                            // Assigned after start returns; a failure reported later on the UI
                            // thread clears it again.
                            mainScenes = this
                        }

                    }
                } else if (it.title.contains("Back") && secondaryScenes == null) {
                    CameraInfo(this,
                        rootView.findViewById(R.id.view_finder_small),
                        it.cameraId,
                        it.format).run {
                        start(object : OpenCameraResult {
                            override fun onSuccess() {
                                LogUtils.d("CameraDual", "secondaryScenes start success!")
                            }

                            override fun onFail() {
                                LogUtils.d("CameraDual", "secondaryScenes start fail!")
                                secondaryScenes?.release()
                                secondaryScenes = null
                            }
                        }, mode == doubleCameraSequenceTimeMode)
                        secondaryScenes = this
                    }
                }

            } else {
                // Unrotated layout: the back camera goes on the big view and the front camera on
                // the small one.
                if (it.title.contains("Back")) {
                    if (mainScenes == null) {
                        CameraInfo(this,
                            rootView.findViewById(R.id.view_finder_big),
                            it.cameraId,
                            it.format).run {
                            start(object : OpenCameraResult {
                                override fun onSuccess() {
                                    LogUtils.d("CameraDual", "mainScenes start success!")
                                }

                                override fun onFail() {
                                    LogUtils.d("CameraDual", "mainScenes start fail!")
                                    mainScenes?.release()
                                    mainScenes = null
                                }
                            })
                            mainScenes = this
                        }
                    }

                } else if (it.title.contains("Front") && secondaryScenes == null) {
                    CameraInfo(this,
                        rootView.findViewById(R.id.view_finder_small),
                        it.cameraId,
                        it.format).run {
                        start(object : OpenCameraResult {
                            override fun onSuccess() {
                                LogUtils.d("CameraDual", "secondaryScenes start success!")
                            }

                            override fun onFail() {
                                LogUtils.d("CameraDual", "secondaryScenes start fail!")
                                secondaryScenes?.release()
                                secondaryScenes = null
                            }
                        }, mode == doubleCameraSequenceTimeMode)

                        secondaryScenes = this
                    }

                }
            }

        }
    }

    /**
     * Switches the controls between review (finish, cancel, preview container) and capture
     * (capture, rotate). In both cases the countdown label is hidden and the capture button is
     * re-enabled.
     */
    fun makeActionUi() {
        if (isShowingPhoto) {
            findViewById<ImageButton>(R.id.finish_action).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.cancel_action).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.capture_button).visibility = View.GONE
            findViewById<ImageButton>(R.id.rotate_button).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.preview_container).visibility = View.VISIBLE
        } else {
            findViewById<ImageButton>(R.id.finish_action).visibility = View.GONE
            findViewById<ImageButton>(R.id.cancel_action).visibility = View.GONE
            findViewById<ImageButton>(R.id.capture_button).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.rotate_button).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.preview_container).visibility = View.GONE
            // Clears the previous review image when returning to capture.
            findViewById<ImageView>(R.id.review_image).setImageDrawable(null)
        }
        findViewById<TextView>(R.id.small_timer).visibility = View.GONE
        findViewById<ImageButton>(R.id.capture_button).isEnabled = true
    }

    override fun onDestroy() {
        // Removes every runnable that may still be queued on the root before the cameras are
        // released.
        resetRotateRunnable?.run {
            findViewById<FrameLayout>(R.id.root).removeCallbacks(this)
        }
        adjustLayoutRunnable?.run {
            findViewById<FrameLayout>(R.id.root).removeCallbacks(this)
        }
        initCameraRunnable?.run {
            findViewById<FrameLayout>(R.id.root).removeCallbacks(this)
        }
        takePhotoRunnable?.run {
            findViewById<FrameLayout>(R.id.root).removeCallbacks(this)
        }
        updateTimer?.run {
            findViewById<FrameLayout>(R.id.root).removeCallbacks(this)
        }
        durations = 0
        releaseCameraIfExit()
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        LogUtils.d("CameraDual", "onRestart")
        // Reopens the cameras that onStop released; the work is posted to the root, so it runs on
        // the main thread after the current work.
        initCameraRunnable = Runnable {
            initCamera(mode, rotate)
        }
        findViewById<FrameLayout>(R.id.root).post(initCameraRunnable)

    }

    override fun onStop() {
        super.onStop()
        LogUtils.d("CameraDual", "onStop")
        // Cameras are closed whenever the activity stops, and onRestart reopens them.
        releaseCameraIfExit()
    }

    /**
     * Decodes both files through Glide's blocking get, so this must run off the main thread.
     * Returns null when either file is null.
     */
    fun makePreBitmap(backFile: File?, frontFile: File?): Bitmap? {
        if (backFile != null && frontFile != null) {
            try {
                val backExist = Glide.with(this)
                    .asBitmap()
                    .load(backFile.absolutePath)
                    .submit().get();
                val frontExist = Glide.with(this)
                    .asBitmap()
                    .load(frontFile.absolutePath)
                    .submit().get();
                val backExistWidth = backExist.width
                val backExistHeight = backExist.height
                val backNewBitmap = Bitmap.createBitmap(
                    backExistWidth, backExistHeight,
                    Bitmap.Config.ARGB_8888
                )
                val backCanvas = Canvas(backNewBitmap)
                val smallMatrix: Matrix = Matrix()
                // The 0.4 scale matches the inset being 40% of the big preview. The drag offset is
                // mapped from screen to photo pixels: with a 1080-wide screen, a 4000-wide photo
                // and a smallTranX of 270, the inset starts at x 1000.
                smallMatrix.postScale(0.4f, 0.4f)
                smallMatrix.postTranslate(
                    smallTranX * backExistWidth / ScreenUtils.getScreenWidth(),
                    smallTranY * backExistHeight / ScreenUtils.getScreenHeight()
                )


                backCanvas.drawBitmap(backExist, 0f, 0f, null)
                // The main image is drawn at the origin, and the secondary image is drawn over it
                // through the matrix.
                backCanvas.drawBitmap(frontExist, smallMatrix, null)
                backCanvas.save()
                backCanvas.restore()
                // The decoded sources are recycled; only the new bitmap is returned.
                backExist.recycle()
                frontExist.recycle()
                return backNewBitmap
            } catch (e: Exception) {
                // Any exception while loading or composing leads to a retry at half resolution.
                return tryMakeBitmapScaleSmall(backFile, frontFile)
            }
        }
        return null
    }

    /**
     * Releases and nulls whichever cameras exist; the log lines only mark the case where a camera
     * was already null.
     */
    private fun releaseCameraIfExit() {
        LogUtils.d("CameraDual", "releaseCameraIfExit")
        if (mainScenes == null) {
            LogUtils.d("CameraDual", "first init,mainScenes doesn't release")
        } else {
            mainScenes?.release()
            LogUtils.d("CameraDual", "mainScenes release!")
            mainScenes = null
        }

        if (secondaryScenes == null) {
            LogUtils.d("CameraDual", "first init,secondaryScenes doesn't release")
        } else {
            secondaryScenes?.release()
            LogUtils.d("CameraDual", "secondaryScenes release!")
            secondaryScenes = null
        }
    }

    /**
     * b1 is the main camera's shot. Sequence mode hands off to a countdown and finishes later from
     * a posted runnable, while same-time mode composes at once.
     */
    private suspend fun takePhoto() {
        val b1 = mainScenes?.takePhoto()
        if (mode == doubleCameraSequenceTimeMode) {
            withContext(Dispatchers.Main) {
                if (mode == doubleCameraSequenceTimeMode) {
                    findViewById<TextView>(R.id.small_timer).text = ""
                    findViewById<TextView>(R.id.small_timer).visibility = View.VISIBLE
                    // The main camera is closed before the secondary is opened, so the two are not
                    // open together in this mode.
                    mainScenes?.release()
                    // Started without the sequence flag, so this call actually opens the secondary
                    // camera.
                    secondaryScenes?.start(object : OpenCameraResult {
                        override fun onSuccess() {
                            // Trace: ticks at 1 s, 2 s, 3 s and 4 s show 3s, 2s, 1s and 0s. On the
                            // fourth tick durations reaches 4, which exceeds maxDuration, so the
                            // label hides and the shot is taken 500 ms later.
                            updateTimer = Runnable {
                                findViewById<TextView>(R.id.small_timer).text =
                                    (maxDuration - durations).toString() + "s"
                                durations++
                                if (durations > maxDuration) {
                                    findViewById<TextView>(R.id.small_timer).visibility =
                                        View.GONE
                                    durations = 0
                                    takePhotoRunnable = Runnable {
                                        lifecycleScope.launch(Dispatchers.IO) {
                                            // b1 comes from the enclosing call, so the composition
                                            // pairs the main shot taken before the countdown with
                                            // this one.
                                            val b2 = secondaryScenes?.takePhoto()
                                            resultBp = makePreBitmap(b1, b2)
                                            withContext(Dispatchers.Main) {
                                                isShowingPhoto = true
                                                makeActionUi()
                                                findViewById<ImageView>(R.id.review_image).visibility =
                                                    View.VISIBLE
                                                findViewById<ImageView>(R.id.review_image).setImageBitmap(
                                                    resultBp
                                                )
                                                findViewById<ImageButton>(R.id.capture_button).isEnabled =
                                                    true
                                            }
                                        }
                                    }
                                    findViewById<FrameLayout>(R.id.root).postDelayed(
                                        takePhotoRunnable,
                                        500
                                    )
                                    LogUtils.d("CameraDual", "secondaryScenes start success!")
                                } else {
                                    findViewById<FrameLayout>(R.id.root).postDelayed(updateTimer, 1000)
                                }
                            }
                            findViewById<FrameLayout>(R.id.root).postDelayed(updateTimer, 1000)
                        }

                        // If the secondary camera cannot open, both cameras are rebuilt and this
                        // capture is abandoned.
                        override fun onFail() {
                            LogUtils.d("CameraDual", "secondaryScenes start fail!")
                            secondaryScenes?.release()
                            secondaryScenes = null
                            initCamera(mode, rotate)
                        }
                    })
                }
            }
        } else {
            //同时拍摄
            val b2 = secondaryScenes?.takePhoto()
            // The secondary shot starts only after the main one has been written, so the two shots
            // are taken one after the other.
            resultBp = makePreBitmap(b1, b2)
            withContext(Dispatchers.Main) {
                isShowingPhoto = true
                makeActionUi()
                findViewById<ImageView>(R.id.review_image).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.review_image).setImageBitmap(resultBp)
                findViewById<ImageButton>(R.id.capture_button).isEnabled = true
            }
        }
    }


    /**
     * Fallback for makePreBitmap that works on the main image halved on each side. If this also
     * fails, it shows a toast and returns null.
     */
    private fun tryMakeBitmapScaleSmall(backFile: File, frontFile: File): Bitmap? {
        return try {
            val backExist = Glide.with(this)
                .asBitmap()
                .load(backFile.absolutePath)
                .submit()
                .get()
            val frontExist = Glide.with(this)
                .asBitmap()
                .load(frontFile.absolutePath)
                .submit()
                .get()
            val backExistWidth = backExist.width / 2
            val backExistHeight = backExist.height / 2
            val backNewBitmap = Bitmap.createScaledBitmap(backExist, backExistWidth, backExistHeight, true)
            val backCanvas = Canvas(backNewBitmap)
            val smallMatrix = Matrix()
            // A scale of 0.2 keeps the inset at about 40% of the halved main image when both
            // photos share a size. The drag offset is mapped onto the halved dimensions.
            smallMatrix.postScale(0.2f, 0.2f)
            smallMatrix.postTranslate(
                smallTranX * backExistWidth / ScreenUtils.getScreenWidth(),
                smallTranY * backExistHeight / ScreenUtils.getScreenHeight()
            )
            // Only the secondary image is drawn here; the main content is already in the scaled
            // copy that backs the canvas.
            backCanvas.drawBitmap(frontExist, smallMatrix, null)
            backCanvas.save()
            backCanvas.restore()
            backExist.recycle()
            frontExist.recycle()
            backNewBitmap
        } catch (e: Exception) {
            // The toast is posted to the UI thread because this method runs on an IO coroutine.
            runOnUiThread { ToastUtils.show(this@DualCameraActivity, "照片合成失败～") }
            null
        }
    }

    /**
     * Saves the mode with commit, so the preference is written before the method returns;
     * checkoutMode reads it on the next initData.
     */
    fun setDoubleCameraMode(mode: Int) {
        this.mode = mode
        val sp = getSharedPreferences("dual_camera", Context.MODE_PRIVATE);
        sp.edit().putInt("double_camera_same_time", mode).commit()
    }
}
