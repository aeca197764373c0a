/*
 * Lets Glide load an ImageBean by wrapping its url in a GlideUrl and delegating to the
 * GlideUrl-to-InputStream loader passed in at construction. It claims every ImageBean and adds no
 * headers of its own. The cache key comes from that GlideUrl, so beans with the same url but
 * different ids share one.
 */
package com.effective.android.imageloader.model.base64

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import com.effective.android.imageloader.model.ImageBean
import java.io.InputStream

class ImageBeanModelLoader(private val urlLoader: ModelLoader<GlideUrl, InputStream>) :
    BaseGlideUrlLoader<ImageBean>(urlLoader) {
    override fun handles(model: ImageBean): Boolean {
        return true
    }

    override fun getHeaders(model: ImageBean?, width: Int, height: Int, options: Options?): Headers? {
        return super.getHeaders(model, width, height, options)
    }

    override fun getUrl(model: ImageBean?, width: Int, height: Int, options: Options?): String {
        // Throws if model is null, and returns the url unchanged whatever size is requested.
        val url = model!!.url
        val h = model.height
        val w = model.width
        return url
    }

    /**
     * Skips the base class's getUrl and getHeaders path and passes the requested width, height and
     * options straight through.
     */
    override fun buildLoadData(model: ImageBean, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream>? {
        return urlLoader.buildLoadData(GlideUrl(model.url), width, height, options)
    }
}
