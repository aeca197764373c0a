/*
 * Gathers helpers for device identity, package details and display language. getUuid keeps a
 * generated identifier in a file under StorageUtils' important directory, and the package helpers
 * fall back to defaults when a lookup throws. attachBaseContext stores the chosen code in
 * curLanguage and passes it to updateLanguage, which maps it through getLocaleByLanguage and
 * returns a context with that locale. getPolicyUrlByAppName compares the label from getAppName
 * against the name constants.
 */
package com.effective.android.base.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.provider.Settings

import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStream
import java.util.Locale
import java.util.UUID

import kotlin.jvm.JvmStatic

object AppUtils {

    var curLanguage: String? = null
    const val APP_NAME_NORMAL = "小计划"
    const val APP_NAME_CLOCK = "小计划打卡"
    const val APP_NAME_OVERSEA = "PlanYoo"

    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getUuid(context: Context): String {
        // The stored UUID is read first so later calls return the same value, and a random one is
        // made only when the file is missing or unreadable. The file is rewritten on every call.
        // Dashes are stripped, e.g. 123e4567-e89b-12d3-a456-426614174000 becomes
        // 123e4567e89b12d3a456426614174000.
        val dir = StorageUtils.getImportantDir(context)
        val path = "$dir/uuid"

        var uuid: UUID? = null
        var inputStream: InputStream? = null
        try {
            inputStream = FileInputStream(path)
            uuid = ObjectInputStream(inputStream).readObject() as UUID
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        if (uuid == null) {
            uuid = UUID.randomUUID()
        }
        var outputStream: OutputStream? = null
        try {
            outputStream = FileOutputStream(path)
            ObjectOutputStream(outputStream).writeObject(uuid)
            outputStream.flush()
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            try {
                outputStream?.close()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return uuid?.toString()?.replace("-", "") ?: ""
    }

    fun attachBaseContext(context: Context?, language: String?): Context? {
        // A null context or language returns the input unchanged and leaves curLanguage as it was.
        return if (context == null || language == null) {
            context
        } else {
            curLanguage = language
            updateLanguage(context, language)
        }
    }

    fun getAppName(context: Context): String {
        // Same text as APP_NAME_NORMAL, kept if the label lookup throws.
        var appName = "小计划"
        try {
            val packageManager = context.packageManager
            val info =
                packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            appName = "" + info.loadLabel(context.packageManager)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return appName
    }

    fun getAppVersionCode(context: Context): Int {
        return getAppVersionCode(context, context.packageName)
    }

    @Suppress("DEPRECATION")
    fun getAppVersionCode(context: Context, packageName: String?): Int {
        // A null name and a failed lookup both give 0, so 0 cannot be told apart from a real
        // version code of 0.
        if (packageName != null) {
            try {
                val packageManager = context.packageManager
                val packInfo = packageManager.getPackageInfo(packageName, 0)
                return packInfo.versionCode
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return 0
    }

    fun getLocaleByLanguage(language: String): Locale {
        // Any code other than ch, tw or en, for example fr, falls back to simplified Chinese.
        return when (language) {
            "ch" -> Locale.SIMPLIFIED_CHINESE
            "tw" -> Locale.TRADITIONAL_CHINESE
            "en" -> Locale.ENGLISH
            else -> {
                Locale.SIMPLIFIED_CHINESE
            }
        }
    }

    fun getPolicyUrlByAppName(context: Context): String {
        val appName = getAppName(context)
        // A label matching neither APP_NAME_CLOCK nor APP_NAME_OVERSEA, including the fallback
        // name, gets the default address.
        return when (appName) {
            APP_NAME_CLOCK -> "https://policy-site.example/secret_v2.html"
            APP_NAME_OVERSEA -> "https://www.oversea-site.example/secret.html"
            else -> "https://policy-site.example/secret.html"
        }
    }

    fun updateLanguage(context: Context?, language: String): Context? {
        if (context == null) return null
        val resources = context.resources
        val targetLocale = getLocaleByLanguage(language)
        // Copies the configuration so the context's own resources stay unchanged; the new locale
        // applies only through the returned context.
        val configuration = Configuration(resources.configuration)
        if (Build.VERSION.SDK_INT >= 24) {
            val localeList = LocaleList(targetLocale)
            // On API 24 and up the process-wide default list is set too, alongside the single
            // default locale set below.
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)
        } else {
            configuration.setLocale(targetLocale)
        }
        Locale.setDefault(targetLocale)//设置当前locale
        return context.createConfigurationContext(configuration)
    }

}
