package com.ds.permission

import android.content.Context
import androidx.fragment.app.FragmentActivity

class PermissionManager private constructor() {

    companion object {
        private val INSTANCE = PermissionManager()

        @JvmStatic
        fun get(): PermissionManager = INSTANCE
    }

    fun inject(activity: FragmentActivity): PermissionRequester = PermissionRequester(activity)

    /**
     * Null when the context cannot host the request (it is not a FragmentActivity).
     */
    fun inject(context: Context): PermissionRequester? = (context as? FragmentActivity)?.let { PermissionRequester(it) }
}
