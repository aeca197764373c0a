package com.raldato.plan.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.effective.android.base.toast.ToastUtils
import kotlin.jvm.JvmOverloads

object MarketUtils {
    /**
     * 获取要跳转应用市场的包名
     *
     * @param channelName 渠道名称
     */
    @JvmOverloads
    fun getMarketPackageNameByChannel(channelName: String?): String? {
        // A null channel gives null, which leaves the intent free for any market app. Unknown
        // channels also give null, so gotoMarket sets no package for them either.
        return when (channelName) {
            //华为
            "huawei" -> "com.huawei.appmarket"
            //小米
            "xiaomi" -> "com.xiaomi.market"
            //oppo
            "oppo" -> "com.heytap.market"
            //vivo
            "vivo" -> "com.bbk.appstore"
            //魅族
            "meizu" -> "com.meizu.mstore"
            //三星
            "samsung" -> "com.sec.android.app.samsungapps"
            //百度
            "baidu" -> "com.baidu.appsearch"
            //应用宝
            "tencent" -> "com.tencent.android.qqdownloader"
            //谷歌
            "GooglePlay" -> "com.android.vending"
            null -> null
            else -> null
        }
    }

    /**
     * 跳转到应用市场
     *
     * @param context 上下文
     * @param channelName 渠道名
     */
    @JvmOverloads
    fun gotoMarket(context: Context?, channelName: String?) {
        if (context == null) return
        val intent = Intent(Intent.ACTION_VIEW)
        //查找安装应用市场包名
        val pkg: String? = getMarketPackageNameByChannel(channelName)
        if (pkg != null) intent.setPackage(pkg)
        try {
            intent.data = Uri.parse("market://details?id=" + context.packageName)
            // Needed because context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure, OPPO gets a second try without a package restriction; every other
            // channel just gets a toast.
            if (channelName == "oppo") {
                retryGoToOppoMarket(context)
            } else {
                ToastUtils.show(context, "手机未安装应用市场哦")
            }
        }
    }

    /**
     * 前往oppo应用商店失败后重试intent
     *
     * @param context 上下文
     */
    fun retryGoToOppoMarket(context: Context?) {
        // Opens a fixed details id with no package set, and shows a toast if nothing handles it.
        if (context == null) return
        val intent = Intent(Intent.ACTION_VIEW)
        try {
            intent.data = Uri.parse("market://details?id=com.oppo.market")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.show(context, "手机未安装应用市场哦")
        }
    }
}
