/*
 * Runs the app's startup initialization, gated on the user agreement. setup decides whether
 * third-party services may start, then takes either the pre-agreement path or afterAgreeing, which
 * brings up analytics, sharing, push, deep links, storage, login, emoji, downloads, RxJava
 * plugins, ads and shortcuts in one pass. afterAgreeing also registers MobSceneListener and
 * MobPushReceiver, and installs JActivityManager, which the scene listener reads.
 */
package com.raldato.plan.app

import android.app.Application
import android.content.Context
import com.baidu.mobstat.StatService
import com.raldato.facebook.LoginManager
import com.raldato.plan.Sdks
import com.raldato.plan.ad.AdSdkInitializer
import com.raldato.plan.aliyun.ossService
import com.raldato.plan.ui.emotion.Emotions
import com.raldato.plan.utils.AgreementUtils
import com.raldato.plan.utils.DownloadAssetUtils
import com.raldato.plan.utils.ShortCutUtils
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.rxjava.AppRxPlugins
import com.effective.android.base.util.ChannelUtils
import com.mob.MobSDK
import com.mob.moblink.MobLink
import com.mob.pushsdk.MobPush

object LaunchingInitUtil {
    /**
     * Oversea builds skip the agreement check: isOverSea being true makes the condition false, so
     * they always reach afterAgreeing. Domestic builds get there only once AgreementUtils reports
     * the agreement accepted.
     */
    fun setup(context: Context) {
        if (!BuildConfigHelper.isOverSea() && !AgreementUtils.isAgreementOk(context)) {
            beforeAgreeing(context)
        } else {
            afterAgreeing(context)
        }
    }

    fun beforeAgreeing(context: Context) {
        System.currentTimeMillis()
    }

    fun afterAgreeing(context: Context) {
        System.currentTimeMillis()
        // 初始化Sdks
        Sdks.init(context.applicationContext as Application)
        // Installed ahead of the MobLink listener registration below, because MobSceneListener
        // reads JActivityManager.currentActivity when a scene is restored.
        JActivityManager.install(context.applicationContext as Application)
        //初始化百度统计
        StatService.setAuthorizedState(context, false)
        // Reports the APK channel from ChannelUtils to Baidu statistics before StatService.start
        // runs.
        StatService.setAppChannel(context, ChannelUtils.getApkChannel(context), true)
        StatService.setDebugOn(false)
        StatService.start(context)
        //初始化ShareSDK
        MobSDK.init(context,
                if (BuildConfigHelper.isOverSea()) "YOUR_MOB_OVERSEA_APP_KEY" else "YOUR_MOB_DOMESTIC_APP_KEY",
                if (BuildConfigHelper.isOverSea()) "YOUR_MOB_OVERSEA_APP_SECRET" else "YOUR_MOB_DOMESTIC_APP_SECRET"
        )//MobLink回调
        MobLink.setRestoreSceneListener(MobSceneListener())
        //MobPush回调
        MobPush.addPushReceiver(MobPushReceiver())
        //通知SDK用户授权政策
        MobSDK.submitPolicyGrantResult(true, null)
        //阿里云初始化
        ossService.init(context)
        //Facebook初始化
        if (BuildConfigHelper.isOverSea()) {
            LoginManager.facebookInit(context)
        }
        //初始化表情
        Emotions.init(context)
        //下载文件
        DownloadAssetUtils.setup()
        //初始化RxJava插件
        AppRxPlugins.init()
        AdSdkInitializer.initIfNeeded(context)
        //桌面快捷方式
        ShortCutUtils.initShortCut(context)
    }

}
