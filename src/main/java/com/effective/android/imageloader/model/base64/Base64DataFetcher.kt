/*
 * Glide DataFetcher that decodes the model synchronously in loadData and hands one ByteBuffer to
 * the callback. Nothing is opened or in flight, so cleanup and cancel have nothing to do.
 */
package com.effective.android.imageloader.model.base64

import android.util.Base64
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import java.nio.ByteBuffer

/**
 * Decodes the part of a "data:<mime>;base64,<data>" string after "base64,".
 */
class Base64DataFetcher(private val model: String) : DataFetcher<ByteBuffer> {

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in ByteBuffer>) {
        try {
            // substringAfter returns the whole string when "base64," is absent, so bare base64 is
            // decoded as well. Bad input makes Base64.decode throw IllegalArgumentException.
            callback.onDataReady(ByteBuffer.wrap(Base64.decode(model.substringAfter("base64,"), Base64.DEFAULT)))
        } catch (e: IllegalArgumentException) {
            callback.onLoadFailed(e)
        }
    }

    override fun cleanup() {}

    override fun cancel() {}

    override fun getDataClass(): Class<ByteBuffer> = ByteBuffer::class.java

    override fun getDataSource(): DataSource = DataSource.LOCAL
}
