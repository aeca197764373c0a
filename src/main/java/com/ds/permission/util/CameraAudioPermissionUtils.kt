package com.ds.permission.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object CameraAudioPermissionUtils {

    /**
     * Opens this app's page in the system settings, where a permission refused for good can be
     * turned on by hand.
     */
    @JvmStatic
    fun startAppDetailsSetting(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }
}
