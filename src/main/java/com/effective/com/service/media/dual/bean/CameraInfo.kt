/*
 * Drives a single camera2 device for one preview view. start picks sizes, creates a handler thread
 * and an ImageReader, and opens the camera once the view's surface exists. open builds a session
 * with the preview and reader surfaces and runs a repeating preview request. takePhoto sends one
 * still capture to the reader and suspends until the image is on disk. release may race a pending
 * open, and the opening and released flags, guarded by the instance lock, decide whether onOpened
 * closes the device and which side quits the handler thread.
 */
package com.effective.com.service.media.dual.bean

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.view.SurfaceHolder
import com.effective.android.base.util.LogUtils
import com.effective.com.service.media.dual.utils.AutoFitSurfaceView
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import kotlin.coroutines.resume

const val tag = "CameraDual"

/**
 * One camera shown in one view: opens it, keeps a preview running and takes still shots into
 * files under cacheDir. After release the instance is not started again; a new one is made.
 */
class CameraInfo(
    private val activity: Activity,
    private val view: AutoFitSurfaceView,
    private val cameraId: String,
    private val format: Int
) {
    private val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    /**
     * All camera, session and reader callbacks run on this thread's looper.
     */
    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    private var camera: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null
    private var surfaceCallback: SurfaceHolder.Callback? = null
    /**
     * release sets released once. opening is true from the openCamera call until its first
     * callback.
     */
    @Volatile private var released = false
    @Volatile private var opening = false

    /** Marks the pending open as done; stops the thread if released meanwhile and tells so. */
    private fun opened(): Boolean = synchronized(this) {
        // Quitting here covers the case where release skipped the thread because an open was still
        // pending.
        opening = false
        if (released) handler?.looper?.quitSafely()
        released
    }

    /**
     * With sequence the camera is not opened now; a later start without it opens the camera.
     */
    fun start(result: OpenCameraResult, sequence: Boolean = false) {
        // Nothing is allocated in this case, so a release on such an instance has no thread or
        // reader to free.
        if (sequence) return
        try {
            val config = cameraManager.getCameraCharacteristics(cameraId)
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
            // Takes the largest output size for the photo format by area. A missing map or an
            // empty size list throws into the catch, which reports onFail.
            val photoSize = config.getOutputSizes(format).maxByOrNull { it.width * it.height }!!
            // The preview uses the largest surface size whose area is at most 1920x1080, so
            // 1920x1080 is chosen over 2560x1440. If no size fits, it falls back to the photo
            // size.
            val previewSize = config.getOutputSizes(SurfaceHolder::class.java)
                .filter { it.width * it.height <= 1920 * 1080 }.maxByOrNull { it.width * it.height } ?: photoSize
            thread = HandlerThread("CameraInfo-$cameraId").apply { start() }
            handler = Handler(thread!!.looper)
            // The reader holds up to two images at the photo size and format.
            imageReader = ImageReader.newInstance(photoSize.width, photoSize.height, format, 2)
            view.setAspectRatio(previewSize.width, previewSize.height)
            // If the surface is not created yet, opening waits for surfaceCreated. The callback
            // removes itself, so the camera opens only once.
            if (view.holder.surface.isValid) {
                open(result)
            } else {
                surfaceCallback = object : SurfaceHolder.Callback {
                    override fun surfaceCreated(holder: SurfaceHolder) {
                        holder.removeCallback(this)
                        open(result)
                    }

                    override fun surfaceChanged(holder: SurfaceHolder, f: Int, w: Int, h: Int) {}
                    override fun surfaceDestroyed(holder: SurfaceHolder) {}
                }
                view.holder.addCallback(surfaceCallback)
            }
        } catch (e: Exception) {
            LogUtils.e(tag, "start $cameraId fail", e)
            result.onFail()
        }
    }

    @SuppressLint("MissingPermission")
    private fun open(result: OpenCameraResult) {
        // Failures are delivered on the UI thread, the same as onSuccess.
        val fail = { activity.runOnUiThread { result.onFail() } }
        try {
            opening = true
            cameraManager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(device: CameraDevice) {
                    // The flag check and the device store both happen under the lock. A concurrent
                    // release therefore either finds the camera and closes it, or this code closes
                    // it.
                    synchronized(this@CameraInfo) {
                        if (opened()) {
                            device.close()
                            return
                        }
                        camera = device
                    }
                    // Both surfaces must be part of the session so that a later still capture can
                    // target the reader.
                    val targets = listOf(view.holder.surface, imageReader!!.surface)
                    device.createCaptureSession(targets, object : CameraCaptureSession.StateCallback() {
                        override fun onConfigured(s: CameraCaptureSession) {
                            session = s
                            // The repeating preview targets only the view surface; the reader gets
                            // frames only from takePhoto's capture.
                            val request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                                .apply { addTarget(view.holder.surface) }.build()
                            s.setRepeatingRequest(request, null, handler)
                            activity.runOnUiThread { result.onSuccess() }
                        }

                        override fun onConfigureFailed(s: CameraCaptureSession) {
                            fail()
                        }
                    }, handler)
                }

                override fun onDisconnected(device: CameraDevice) {
                    device.close()
                    if (camera == device) camera = null
                    // No failure is reported when the instance was already released.
                    if (!opened()) fail()
                }

                override fun onError(device: CameraDevice, error: Int) {
                    LogUtils.e(tag, "camera $cameraId error $error")
                    device.close()
                    if (!opened()) fail()
                }
            }, handler)
        } catch (e: Exception) {
            LogUtils.e(tag, "open $cameraId fail", e)
            opening = false
            fail()
        }
    }

    /**
     * Captures one still and writes it to a new file; null when the camera is not running or the
     * capture fails.
     */
    suspend fun takePhoto(): File? {
        // Needs a configured session, a reader and an open device, so before onConfigured or after
        // release it returns null at once.
        val s = session ?: return null
        val reader = imageReader ?: return null
        val device = camera ?: return null
        return suspendCancellableCoroutine { cont ->
            reader.setOnImageAvailableListener({
                // One-shot: the listener removes itself on the first image.
                it.setOnImageAvailableListener(null, null)
                val file = try {
                    it.acquireLatestImage().use { image ->
                        val buffer = image.planes[0].buffer
                        // The first plane's bytes are written unchanged, which yields a JPEG file
                        // when the reader format is JPEG.
                        val bytes = ByteArray(buffer.remaining()).also { b -> buffer.get(b) }
                        File(activity.cacheDir, "dual_${cameraId}_${System.currentTimeMillis()}.jpg").apply { writeBytes(bytes) }
                    }
                } catch (e: Exception) {
                    LogUtils.e(tag, "save photo fail", e)
                    null
                }
                // The isActive check keeps a cancelled or already resumed continuation from being
                // resumed.
                if (cont.isActive) cont.resume(file)
            }, handler)
            try {
                // The JPEG orientation is the sensor orientation, or 0 when it is unknown; the
                // device's rotation is not added.
                val orientation = cameraManager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
                val request = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                    addTarget(reader.surface)
                    set(CaptureRequest.JPEG_ORIENTATION, orientation)
                }.build()
                s.capture(request, null, handler)
            } catch (e: Exception) {
                LogUtils.e(tag, "capture fail", e)
                if (cont.isActive) cont.resume(null)
            }
        }
    }

    fun release() {
        // Reads opening under the same lock as opened, so the thread is quit here only when no
        // open callback is still due; otherwise opened quits it.
        val pending = synchronized(this) {
            released = true
            opening
        }
        // A pending surfaceCreated callback is removed so a released instance does not go on to
        // open the camera.
        surfaceCallback?.let { view.holder.removeCallback(it) }
        surfaceCallback = null
        try {
            session?.close()
            camera?.close()
            imageReader?.close()
        } catch (e: Exception) {
            LogUtils.e(tag, "release fail", e)
        }
        session = null
        camera = null
        imageReader = null
        if (!pending) thread?.quitSafely()
        thread = null
    }
}
