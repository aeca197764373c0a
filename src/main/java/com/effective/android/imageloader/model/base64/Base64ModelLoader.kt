/*
 * Lets Glide load string models that start with "data:": handles matches that prefix, and
 * buildLoadData keys the cache on the whole string and hands it to Base64DataFetcher.
 */
package com.effective.android.imageloader.model.base64

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import java.nio.ByteBuffer

class Base64ModelLoader : ModelLoader<String, ByteBuffer> {
    override fun buildLoadData(model: String, width: Int, height: Int, options: Options): ModelLoader.LoadData<ByteBuffer>? {
        return ModelLoader.LoadData(ObjectKey(model), Base64DataFetcher(model))
    }

    override fun handles(model: String): Boolean {
        return model.startsWith(dataPrefix)
    }

    private val dataPrefix = "data:"
}
