/*
 * Launches photo capture after asking for the camera permission, from either an activity or a
 * fragment, and keeps the output file in shared state for the result handler. Both doCamera
 * overloads run the same flow: they request CAMERA through PermissionManager, then on grant either
 * hand off to the dual SDK or start the system capture intent with a FileProvider or file URI that
 * points at a new temporary file. The caller reads that file back through getTempFile when
 * REQUEST_CAMERA returns, so only the most recent launch is remembered.
 */
package com.raldato.plan.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.raldato.plan.R
import com.raldato.plan.REQUEST_CAMERA
import com.raldato.plan.Sdks
import com.ds.permission.PermissionConfig
import com.ds.permission.PermissionManager
import com.ds.permission.ResultCall
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import java.io.File

object CameraUtils {

    /**
     * Output file of the last non-dual capture launch; each launch overwrites it and nothing here
     * clears it, so a later result reads whatever was set last.
     */
    private var tempFile: File? = null
    /**
     * Changed only through setTempFileForDual; neither doCamera path writes it.
     */
    private var tempFileForDual: File? = null
    fun getTempFile() = tempFile
    fun getTempFileForDual() = tempFileForDual
    fun setTempFileForDual(file: File?) { tempFileForDual = file }

    fun doCamera(activity: Activity, dual: Boolean = false) {
        // If inject returns null, the safe call skips the request, so no permission prompt,
        // capture or toast happens.
        PermissionManager.get()
            .inject(activity)
            ?.request(object : ResultCall {
                override fun granted() {
                    if (dual) {
                        // The dual path bypasses the temp file and the camera-presence check,
                        // leaving the launch to the SDK.
                        Sdks.dualSdk.startDualActivityForResult(activity)
                    } else {
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        //判断是否有相机
                        if (intent.resolveActivity(activity.packageManager) != null) {
                            val file = createTempFile()
                            val photoUri: Uri?
                            //Android 7.0 由于安全问题，file://URI被禁止暴露给外部,这就是我们所说的 FileUriExposedException。
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // This assignment replaces any flags on the intent with the read
                                // grant, which lets the capture app open the content URI.
                                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                // The authority is the package name plus ".fileprovider", so it
                                // has to match the provider declared for this app; FileProvider
                                // throws if the file lies outside its configured paths.
                                photoUri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
                            } else {
                                photoUri = Uri.fromFile(file)
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                            // Stored only after the URI is built, so a failure in getUriForFile
                            // leaves the previous file in place.
                            tempFile = file
                            // 102: 拍照请求码
                            activity.startActivityForResult(intent, REQUEST_CAMERA)
                        } else {
                            ToastUtils.show(activity, ContextProvider.getGlobalApplication().getString(R.string.plancheckactivity_unable_to_turn_on_camera__please_make_sure_your_device_is_equipped_with_camera))
                        }
                    }
                }

                // The never flag is not consulted, so a permanent denial and a one-time denial
                // show the same toast.
                override fun denied(never: Boolean) {
                    ToastUtils.show(activity, ContextProvider.getGlobalApplication().getString(R.string.plancheckactivity_failed_to_obtain_camera_permission))
                }
            }, PermissionConfig.Builder()
                .addPermission(Manifest.permission.CAMERA)
                .setExplanation(activity.getString(R.string.base_permission_camera_introduct))
                .build())

    }

    fun doCamera(fragment: Fragment, dual: Boolean = false) {
        // A fragment that is not attached to an activity makes the call return silently.
        val activity = fragment.activity ?: return
        PermissionManager.get()
            .inject(activity)
            ?.request(object : ResultCall {
                override fun granted() {
                    if (dual) {
                        Sdks.dualSdk.startDualActivityForResult(fragment)
                    } else {
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        //判断是否有相机
                        if (intent.resolveActivity(activity.packageManager) != null) {
                            val file = createTempFile()
                            val photoUri: Uri?
                            //Android 7.0 由于安全问题，file://URI被禁止暴露给外部,这就是我们所说的 FileUriExposedException。
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                photoUri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
                            } else {
                                photoUri = Uri.fromFile(file)
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                            tempFile = file
                            // 102: 拍照请求码
                            fragment.startActivityForResult(intent, REQUEST_CAMERA)
                        } else {
                            ToastUtils.show(activity, ContextProvider.getGlobalApplication().getString(R.string.plancheckactivity_unable_to_turn_on_camera__please_make_sure_your_device_is_equipped_with_camera))
                        }
                    }
                }

                override fun denied(never: Boolean) {
                    ToastUtils.show(activity, ContextProvider.getGlobalApplication().getString(R.string.plancheckactivity_failed_to_obtain_camera_permission))
                }
            }, PermissionConfig.Builder()
                .addPermission(Manifest.permission.CAMERA)
                .setExplanation(activity.getString(R.string.base_permission_camera_introduct))
                .build())
    }

}
