/*
 * Handles MobLink scene restoration for the listener registered in
 * LaunchingInitUtil.afterAgreeing, and each callback logs the scene under TAG.
 */
package com.raldato.plan.app

import android.app.Activity
import com.raldato.plan.ui.activity.SplashActivity
import com.effective.android.base.util.LogUtils
import com.mob.moblink.RestoreSceneListener
import com.mob.moblink.Scene

class MobSceneListener : RestoreSceneListener {
    companion object {
        const val TAG = "MobSceneListener"
    }

    /**
     * Every scene, including an unknown or null one, is routed to SplashActivity. A null scene
     * logs its path and params as null.
     */
    override fun willRestoreScene(scene: Scene?): Class<out Activity>? {
        LogUtils.i(TAG, "willRestoreScene:" + "currentActivity" + JActivityManager.currentActivity + "path:" + scene?.path + "；params" + scene?.params)
        return SplashActivity::class.java
    }

    override fun completeRestore(scene: Scene?) {
        LogUtils.i(TAG, "completeRestore" + scene)
    }

    override fun notFoundScene(scene: Scene?) {
        LogUtils.i(TAG, "notFoundScene" + scene)
    }
}
