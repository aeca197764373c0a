package com.effective.android.base.util

import android.content.Context
import java.io.File

object StorageUtils {

    /**
     * A private directory for data that must survive cache clearing (e.g. the device uuid).
     */
    @JvmStatic
    fun getImportantDir(context: Context): String {
        val dir = File(context.filesDir, "important")
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath
    }
}
