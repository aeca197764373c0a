/*
 * Forwards image loading and file download to Sdks.imageLoader, turning a null url into an empty
 * string first so that the loader never receives null.
 */
package com.raldato.plan

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import java.io.File

internal object ImageLoadUtils {

    /**
     * The result of placeholder is not used because Glide request options change in place, so the
     * same options object already carries the placeholder.
     */
    @SuppressLint("CheckResult")
    fun circle(
        imageView: ImageView,
        url: String?,
        placeholder: Int? = null
    ) {
        val options = RequestOptions()
        // The placeholder is set only when one is given; with null the options keep Glide's
        // defaults.
        placeholder?.let {
            options.placeholder(it)
        }
        Sdks.imageLoader.circle(
            imageView,
            url ?: "",
            options
        )
    }

    fun loadImage(
        imageView: ImageView,
        url: String?
    ) {
        Sdks.imageLoader.load(
            imageView,
            url ?: ""
        )
    }

    fun downLoadFile(
        context: Context,
        url: String?,
        size: Int = 0
    ): File {
        return Sdks.imageLoader.downLoadFile(
            context,
            url ?: "",
            size
        )
    }

}
