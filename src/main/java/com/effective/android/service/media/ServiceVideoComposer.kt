/*
 * Declares the video composing service. Callers learn of progress, the result and any errors only
 * through the listener.
 */
package com.effective.android.service.media

import android.content.Context

/**
 * 由打卡文字和图片合成 mp4 视频
 */
interface ServiceVideoComposer {
    fun startCompose(context: Context, bodyList: List<String>, imageList: List<String>, listener: Mp4ComposeProgressListener)
}
