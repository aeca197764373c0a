/*
 * Wraps single add or replace fragment transactions in one call each; commit is scheduled rather
 * than run at once, and the tag defaults to null.
 */
package com.effective.android.base.util

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import kotlin.jvm.JvmStatic

object FragmentUtils {

    @JvmStatic
    fun add(fragmentManager: FragmentManager,
            @IdRes containerId: Int, fragment: Fragment, tag: String? = null) {
        fragmentManager.beginTransaction().add(containerId, fragment, tag).commit()
    }

    @JvmStatic
    fun replace(fragmentManager: FragmentManager,
                @IdRes containerId: Int, fragment: Fragment, tag: String? = null){
        fragmentManager.beginTransaction().replace(containerId, fragment, tag).commit()
    }

}
