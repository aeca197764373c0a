/*
 * Starts a download of one music file into the app's music folder whenever that file is absent.
 * setup initialises FileDownloader before downloadMusic uses it, so setup is the entry point.
 */
package com.raldato.plan.utils

import com.effective.android.base.ContextProvider
import com.effective.android.base.util.FileUtils
import com.liulishuo.filedownloader.FileDownloader

object DownloadAssetUtils {

    private fun downloadMusic() {
        val filePath = FileUtils.getMusicFilePath(ContextProvider.getGlobalContext()) + "music.mp3"
        if (!FileUtils.fileExists(filePath)) {
            FileDownloader.getImpl()
                .create("https://assets.example/music/feel-the-energy-se.mp3")
                .setPath(filePath)
                .start()
        }
    }

    fun setup() {
        FileDownloader.setup(ContextProvider.getGlobalContext())
        downloadMusic()
    }
}
