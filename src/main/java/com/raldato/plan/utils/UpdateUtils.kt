/*
 * Decides whether the server reports a newer build than the installed one and, if so, shows an
 * update dialog. checkUpdate reads the server version fields from HomeState.androidExtInfo,
 * compares them through buildIsNew, and keeps the created DialogUpdate in the shared dialog field.
 * showUpdateDownloadProgress forwards download percentages to that same dialog, so it only has an
 * effect once checkUpdate has shown one. openBrowserDownload is a separate path that hands the APK
 * URL to an external viewer.
 */
package com.raldato.plan.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.raldato.plan.data.bean.AndroidExtInfo
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.dialog.DialogUpdate
import com.effective.android.base.util.AppUtils
import com.effective.android.base.util.LogUtils

object UpdateUtils {

    const val TAG = "UpdateUtils"

    var dialog: DialogUpdate? = null

    /**
     * 是否更新版本Code
     */
    fun buildIsNew(
        firstBuild: String,
        secondBuild: String
    ): Boolean {
        // Each build string is parsed as a decimal Int, and a value that fails to parse counts as
        // 0. For example, buildIsNew("120", "118") is true, while buildIsNew("abc", "5") compares
        // 0 > 5 and is false.
        var firstBuildNumber = 0
        try {
            firstBuildNumber = firstBuild.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var secondBuildNumber = 0
        try {
            secondBuildNumber = secondBuild.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return firstBuildNumber > secondBuildNumber
    }

    /**
     * 发现新版本提示
     *
     * @param context
     */
    fun checkUpdate(
        context: FragmentActivity
    ): Boolean {
        var hasNewVersion = false

        // Both server fields must be non-empty, and the non-null assertion on versionCode below
        // relies on this check.
        if (TextUtils.isEmpty(HomeState.androidExtInfo.versionCode)
            || (TextUtils.isEmpty(HomeState.androidExtInfo.versionName))
        ) {
            return hasNewVersion
        }

        val currentBuild = AppUtils.getAppVersionCode(context)
        hasNewVersion = buildIsNew(HomeState.androidExtInfo.versionCode!!, currentBuild.toString())
        // 当前版本小于服务器版本,说明需要更新
        LogUtils.i(
            TAG,
            "currentBuild:" + currentBuild +
                    " serverVersion: " + HomeState.androidExtInfo.versionCode +
                    " # " + HomeState.androidExtInfo.versionName + " hasNewVersion:" + hasNewVersion + " "
        )
        if (hasNewVersion) {
            dialog = DialogUpdate(
                context,
                HomeState.androidExtInfo.versionName,
                HomeState.androidExtInfo.updateContent,
                HomeState.androidExtInfo.updateApkUrl
            )
            dialog!!.show()
            return true
        }
        return false
    }


    fun showUpdateDownloadProgress(percent: Int) {
        dialog?.showUpdateDownloadProgress(percent)
    }

    /**
     * 打开浏览器进行下载
     */
    fun openBrowserDownload(
        context: Context,
        androidExtInfo: AndroidExtInfo
    ) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data =
            Uri.parse(androidExtInfo.updateApkUrl)
        // NEW_TASK lets a context that is not an Activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
