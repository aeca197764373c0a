/*
 * Glide factory for ImageBean models: each build asks the multi-factory for the registered
 * GlideUrl-to-InputStream loader and wraps it in an ImageBeanModelLoader. ImageBeans therefore
 * load over whatever network stack is registered for GlideUrl.
 */
package com.effective.android.imageloader.model.base64

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.effective.android.imageloader.model.ImageBean
import java.io.InputStream

class ImageBeanModelLoaderFactory : ModelLoaderFactory<ImageBean, InputStream> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<ImageBean, InputStream> {
        val urlLoader = multiFactory.build(GlideUrl::class.java, InputStream::class.java)
        return ImageBeanModelLoader(urlLoader)
    }

    override fun teardown() {
        TODO("not implemented")
    }
}
