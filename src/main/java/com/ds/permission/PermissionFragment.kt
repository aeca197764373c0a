package com.ds.permission

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * A view-less fragment added to the activity so the system's answer to requestPermissions comes
 * back to the waiting callback.
 */
internal class PermissionFragment : Fragment() {

    private val pending = HashMap<Int, (List<String>) -> Unit>()
    private val requested = HashMap<Int, Array<String>>()
    private var nextCode = 1

    fun request(permissions: Array<String>, onDenied: (List<String>) -> Unit) {
        val code = nextCode++ and 0xff
        pending[code] = onDenied
        requested[code] = permissions
        requestPermissions(permissions, code)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val callback = pending.remove(requestCode) ?: return
        val asked = requested.remove(requestCode)
        if (grantResults.isEmpty() && asked != null) return callback(asked.toList())
        // An empty result means the request was interrupted: every permission counts as refused.
        callback(permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED })
    }

    companion object {
        private const val TAG = "com.ds.permission.PermissionFragment"

        fun of(activity: FragmentActivity): PermissionFragment {
            val fm = activity.supportFragmentManager
            (fm.findFragmentByTag(TAG) as? PermissionFragment)?.let { return it }
            val fragment = PermissionFragment()
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
            return fragment
        }
    }
}
