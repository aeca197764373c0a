package com.effective.android.service.media

/**
 * progress runs from 0 to 1; the calls come from the composer's worker thread.
 */
interface Mp4ComposeProgressListener {
    fun onProgress(progress: Float)
    fun onCompleted(destPath: String, duration: Long)
    fun onFailed(errorMsg: String?)
}
