/*
 * Implements the image loader on Glide. Each view load first checks that the view's context can
 * still take a load, then adds the custom base64 and ImageBean loaders once, then builds the
 * request. downLoadFile skips the view check and blocks until the file is ready.
 */
package com.effective.com.service.media

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.effective.android.imageloader.Utils
import com.effective.android.imageloader.model.ImageBean
import com.effective.android.imageloader.model.base64.Base64ModelLoaderFactory
import com.effective.android.imageloader.model.base64.ImageBeanModelLoaderFactory
import com.effective.android.service.media.ServiceImageloader
import com.plugin.component.anno.AutoInjectImpl
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer

@AutoInjectImpl(sdk = ServiceImageloader::class)
class ServiceImageloaderImpl : ServiceImageloader {

    private var loadersRegistered = false

    /**
     * Null when the view's activity is finishing or destroyed, so nothing is loaded into it.
     */
    private fun glide(imageView: ImageView): RequestManager? {
        val context = Utils.isValidContextForGlide(imageView) ?: return null
        registerModelLoaders(context)
        return Glide.with(imageView)
    }

    /**
     * "data:...base64," strings and ImageBean models become loadable once Glide is set up.
     */
    @Synchronized
    private fun registerModelLoaders(context: Context) {
        if (loadersRegistered) return
        // The flag is set before registering, so a later call never prepends the factories a
        // second time, even if this call throws.
        loadersRegistered = true
        // prepend puts these factories ahead of Glide's built-in loaders, so matching String and
        // ImageBean models are tried with them first.
        Glide.get(context).registry
            .prepend(String::class.java, ByteBuffer::class.java, Base64ModelLoaderFactory())
            .prepend(ImageBean::class.java, InputStream::class.java, ImageBeanModelLoaderFactory())
    }

    override fun load(imageView: ImageView, url: String) {
        glide(imageView)?.load(url)?.into(imageView)
    }

    override fun load(imageView: ImageView, url: String, options: RequestOptions?, listener: RequestListener<Drawable>?) {
        // Returns without doing anything when the view's context is no longer valid.
        val builder = glide(imageView)?.load(url) ?: return
        options?.let { builder.apply(it) }
        // listener(null) is allowed and leaves no listener set.
        builder.listener(listener).into(imageView)
    }

    override fun circle(imageView: ImageView, url: String, options: RequestOptions) {
        // circleCrop comes after apply(options), so the crop is added to whatever the options
        // already set.
        glide(imageView)?.load(url)?.apply(options)?.circleCrop()?.into(imageView)
    }

    override fun loadWithThumbnail(imageView: ImageView, url: String, thumbUrl: String) {
        val glide = glide(imageView) ?: return
        val builder = glide.load(url)
        // An empty thumbUrl loads only the full image.
        if (thumbUrl.isNotEmpty()) builder.thumbnail(glide.load(thumbUrl))
        builder.into(imageView)
    }

    /**
     * Blocks on get(), so it has to run off the main thread. Failures are thrown out of get() to
     * the caller.
     */
    override fun downLoadFile(context: Context, url: String, size: Int): File {
        registerModelLoaders(context)
        // A size of 0 or less asks for the original size; for example, 300 gives a 300 by 300
        // target.
        val s = if (size > 0) size else Target.SIZE_ORIGINAL
        // The application context ties the request to no screen's lifecycle, so it is not
        // cancelled when an activity stops.
        return Glide.with(context.applicationContext).downloadOnly().load(url).submit(s, s).get()
    }
}
