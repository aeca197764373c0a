/*
 * Declares how other modules open the dual-camera screen and get the saved photo file back through
 * a listener they register first.
 */
package com.effective.android.service.media

import android.app.Activity
import androidx.fragment.app.Fragment

/**
 * 双路相机服务，结果以请求码 104 回到调用方
 */
interface ServiceDual {

    fun setMediaMainRouterListener(mediaMainRouterListener: MediaMainRouterListener)

    fun startDualActivityForResult(activity: Activity)

    fun startDualActivityForResult(fragment: Fragment)
}
