package com.effective.android.base.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtils {

    const val defaultChannelName = "official"

    private var channel: String? = null

    /**
     * The store channel the apk was built for, read once from the manifest meta-data "CHANNEL";
     * defaultChannelName when there is none.
     */
    @JvmStatic
    fun getApkChannel(context: Context): String {
        channel?.let { return it }
        val value = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.get("CHANNEL")?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        return (if (value.isNullOrEmpty()) defaultChannelName else value).also { channel = it }
    }
}
