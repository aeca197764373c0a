package com.effective.android.service.media

import java.io.File

/**
 * Callbacks into the main module, set through ServiceDual.setMediaMainRouterListener.
 */
interface MediaMainRouterListener {
    /**
     * 双摄拍照保存后的文件
     */
    fun getFileResult(file: File)
}
