/*
 * Both request overloads go through ask, which keeps only the permissions not yet held and ends
 * with one map from each refused permission to its never-ask-again state. ask answers at once when
 * none are missing, before Android 6.0, or when the activity is finishing. Otherwise it may show
 * the explanation first, then asks through the activity's PermissionFragment.
 */
package com.ds.permission

import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.io.IOException

/**
 * Asks Android for the config's permissions on behalf of one activity (through a headless
 * PermissionFragment) and reports the outcome to a ResultCall or MultiResultCall.
 * "never" is true when the user has chosen not to be asked again.
 */
class PermissionRequester internal constructor(private val activity: FragmentActivity) {

    fun request(call: ResultCall, config: PermissionConfig) {
        ask(config) { denied ->
            if (denied.isEmpty()) {
                try {
                    call.granted()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else {
                // One permanently refused permission makes the whole refusal count as never; for
                // example {CAMERA: false, RECORD_AUDIO: true} gives denied(true).
                call.denied(denied.values.any { it })
            }
        }
    }

    fun request(call: MultiResultCall, config: PermissionConfig) {
        ask(config) { denied ->
            for (permission in config.permissions) {
                // Permissions already held never enter the map, so null means granted: CAMERA held
                // and RECORD_AUDIO refused for good gives multiGranted(CAMERA), then
                // multiDenied(RECORD_AUDIO, true).
                val never = denied[permission]
                if (never == null) call.multiGranted(permission) else call.multiDenied(permission, never)
            }
        }
    }

    /**
     * onResult gets the refused permissions, each mapped to its "never ask again" state.
     */
    private fun ask(config: PermissionConfig, onResult: (Map<String, Boolean>) -> Unit) {
        val missing = config.permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            onResult(emptyMap())
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.isFinishing) {
            // Before Android 6.0 a refusal cannot be asked about again at runtime, so it counts as
            // never; a finishing activity reports false instead.
            onResult(missing.associateWith { Build.VERSION.SDK_INT < Build.VERSION_CODES.M })
            return
        }
        val systemAsk = {
            PermissionFragment.of(activity).request(missing.toTypedArray()) { denied ->
                onResult(denied.associateWith { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) })
            }
        }
        val explanation = config.explanation
        // The dialog appears only with non-empty text and when the system wants a rationale for
        // some missing permission; Cancel reports every missing permission as refused but not
        // never.
        if (!explanation.isNullOrEmpty() && missing.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            AlertDialog.Builder(activity)
                .setMessage(explanation)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> systemAsk() }
                .setNegativeButton(android.R.string.cancel) { _, _ -> onResult(missing.associateWith { false }) }
                .show()
        } else {
            systemAsk()
        }
    }
}
