/*
 * Receives the MobPush callbacks registered in LaunchingInitUtil.afterAgreeing and only logs them
 * under TAG. A custom message, an arriving notification and an opened notification each produce
 * one info line with the message's string form.
 */
package com.raldato.plan.app

import android.content.Context
import com.effective.android.base.util.LogUtils
import com.mob.pushsdk.MobPushCustomMessage
import com.mob.pushsdk.MobPushNotifyMessage

class MobPushReceiver : com.mob.pushsdk.MobPushReceiver {
    companion object {
        const val TAG = "MobPushReceiver"
    }

    override fun onCustomMessageReceive(context: Context, mobPushCustomMessage: MobPushCustomMessage) {
        LogUtils.i(TAG, "onCustomMessageReceive:" + mobPushCustomMessage)
    }

    override fun onNotifyMessageOpenedReceive(context: Context, mobPushNotifyMessage: MobPushNotifyMessage) {
        LogUtils.i(TAG, "onNotifyMessageOpenedReceive:" + mobPushNotifyMessage)
    }

    override fun onNotifyMessageReceive(context: Context, mobPushNotifyMessage: MobPushNotifyMessage) {
        LogUtils.i(TAG, "onNotifyMessageReceive:" + mobPushNotifyMessage)
    }

    /**
     * Results of alias and tag operations, including their error codes, are ignored.
     */
    override fun onAliasCallback(context: Context, alias: String, operation: Int, errorCode: Int) {}
    override fun onTagsCallback(context: Context, tags: Array<String>, operation: Int, errorCode: Int) {}
}
