/*
 * Implements ServiceDual by storing the router listener in the shared Repository object and
 * opening DualCameraActivity from an activity or a fragment.
 */
package com.effective.com.service.media

import android.app.Activity
import androidx.fragment.app.Fragment
import com.effective.android.service.media.MediaMainRouterListener
import com.effective.android.service.media.ServiceDual
import com.effective.com.service.media.dual.DualCameraActivity
import com.plugin.component.anno.AutoInjectImpl

@AutoInjectImpl(sdk = ServiceDual::class)
class ServiceDualImpl : ServiceDual {

    override fun setMediaMainRouterListener(mediaMainRouterListener: MediaMainRouterListener) {
        // One process-wide slot: a later call replaces the earlier listener, which stays
        // referenced until then.
        Repository.mainRouterListener = mediaMainRouterListener
    }

    override fun startDualActivityForResult(activity: Activity) {
        DualCameraActivity.start(activity)
    }

    override fun startDualActivityForResult(fragment: Fragment) {
        DualCameraActivity.start(fragment)
    }
}
