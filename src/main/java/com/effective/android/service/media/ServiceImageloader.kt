/*
 * Declares the image loading service: plain, optioned, circular and thumbnail-first loads into an
 * ImageView, and a blocking download to a file. Callers reach the one registered implementation
 * through getInstance().
 */
package com.effective.android.service.media

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.plugin.component.SdkManager
import java.io.File

/**
 * 图片加载服务
 */
interface ServiceImageloader {

    fun load(imageView: ImageView, url: String)

    /**
     * Both options and listener may be null. Null options load with the default request settings,
     * and a null listener means no callbacks.
     */
    fun load(imageView: ImageView, url: String, options: RequestOptions?, listener: RequestListener<Drawable>?)

    fun circle(imageView: ImageView, url: String, options: RequestOptions)

    /**
     * 先显示缩略图，再显示原图
     */
    fun loadWithThumbnail(imageView: ImageView, url: String, thumbUrl: String)

    /**
     * 同步下载，需在子线程调用；size 为 0 时取原图大小
     */
    fun downLoadFile(context: Context, url: String, size: Int): File

    companion object {
        /**
         * The !! throws a NullPointerException when SdkManager has no implementation registered
         * for this interface.
         */
        fun getInstance(): ServiceImageloader = SdkManager.getSdk(ServiceImageloader::class.java)!!
    }
}
