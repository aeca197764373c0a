/*
 * Supplies EmojiCompat with emoji font metadata from a local font file, and downloads that file
 * first when it is absent. load checks for the file and, if needed, runs a blocking download on an
 * IO thread. On the main thread it then builds a MetadataRepo from the file and reports it, or
 * reports failure through the callback.
 */
package com.raldato.plan.ui.emotion

import android.content.Context
import android.graphics.Typeface
import androidx.emoji.text.EmojiCompat
import androidx.emoji.text.MetadataRepo
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.FileUtils
import com.effective.android.base.util.LogUtils
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

class DownloadMetadataLoader(context: Context)  : EmojiCompat.MetadataRepoLoader {

    private val filePath: String
    private val mContext: Context

    init {
        // Only the application context is kept, so the loader holds no Activity.
        mContext = context.applicationContext
        filePath = FileUtils.file(context, "emotion") + "emoji.ttf"

    }


    override fun load(loaderCallback: EmojiCompat.MetadataRepoLoaderCallback) {
        RxCreator.createFlowable<Boolean> {
            if (FileUtils.fileExists(filePath)) {
                true
            } else {
                val downloadUrl = "https://files.example/fonts/emoji.ttf"
                startSyncDownloadFile(downloadUrl, filePath)
            }
        }.compose(RxSchedulers.flowableIoToMain()).subscribeBy(
                onError = { e->
                    loaderCallback.onFailed(e)
                    e.printStackTrace()
                },
                onNext = { booleans ->
                    LogUtils.d("DownloadEmoji", "download_emoji_font_successfully")
                    if (booleans) {
                        try {
                            val file = File(filePath)
                            // use closes the stream after MetadataRepo.create has read it, and the
                            // Typeface is created from the same file.
                            val repo = FileInputStream(file).use { MetadataRepo.create(Typeface.createFromFile(file), it) }
                            loaderCallback.onLoaded(repo)
                        } catch (e: Exception) {
                            loaderCallback.onFailed(e)
                            e.printStackTrace()
                        }
                    } else {
                        // false means the download did not end in the completed status. This is
                        // reported as a failure without a throwable.
                        loaderCallback.onFailed(null)
                    }
                }
        )
    }


    /**
     * Blocks the calling thread until FileDownloader reports that the task has finished. It
     * returns true only when the final status is completed, so it belongs on a background thread,
     * which is where load calls it.
     */
    fun startSyncDownloadFile(url:String, path:String):Boolean{
        LogUtils.d("DownloadEmoji", "startSyncDownloadFile")
        FileDownloader.setup(mContext)
        // The AtomicBoolean carries the result from the listener's thread to the waiting thread.
        val ab = AtomicBoolean(true)
        val latch = CountDownLatch(1)
        val task = FileDownloader.getImpl().create(url).setPath(path)
        task.setCallbackProgressIgnored()
        task.addFinishListener { downloadTask ->
            ab.set(FileDownloadStatus.completed == downloadTask.status)
            latch.countDown()
        }
        task.start()
        // With a count of 1, the single countDown in the finish listener releases this wait.
        latch.await()
        return ab.get()
    }
}
