/*
 * Holds one image's metadata, filled from a MediaStore cursor row by parse, copied from a
 * RecordMedia by the secondary constructor, or set field by field. thumbUrl picks the address to
 * show, key joins most fields into one string, and isRemote tests whether imageUri is an http(s)
 * address. Equality and hashing use only imagePath, so hash sets and maps treat two items with the
 * same path as one item, whatever their other fields hold.
 */
package com.raldato.plan.data.bean

import android.content.ContentUris
import android.database.Cursor
import android.provider.MediaStore
import android.text.TextUtils
import com.google.gson.reflect.TypeToken

class ImageData() {

    var imageUri: String? = null
    var imageWidth: Int = 0
    var imageHeight: Int = 0
    var imageMimeType: String? = null

    /**
     * Copies only the URI, size and MIME type; name, path and times keep their defaults.
     */
    constructor(recordMedia: RecordMedia) : this() {
        this.imageUri = recordMedia.url
        this.imageWidth = recordMedia.width
        this.imageHeight = recordMedia.height
        this.imageMimeType = recordMedia.mimeType
    }

    /**
     * Defaults to TYPE_IMG; TYPE_ADD_IMG is the only other value defined here.
     */
    var type = TYPE_IMG

    var imageName: String? = null
    var imagePath: String? = null
    var imageSize: Long = 0L
    var imageAddTime: Long = 0L
    var imageModTime: Long = 0L
    var url: String? = null
    var imageThumbUrl: String? = null

    /**
     * An explicit imageThumbUrl wins. Otherwise a url on the one host named below that has no
     * processing query yet gets the thumbnail style suffix appended. Any other url is returned
     * unchanged, and the result is null when both are null.
     */
    val thumbUrl: String? get() {
        if (!TextUtils.isEmpty(imageThumbUrl)) {
            return imageThumbUrl
        } else if (url?.contains("oss-cn-hangzhou.aliyuncs.com") == true && !url!!.contains("?x-oss-process=")) {
            return url + "?x-oss-process=style/img-thumbnail"
        }
        return url
    }

    /**
     * Null fields appear as the text "null", so two items that differ only in a field that is null
     * in one of them still get different keys.
     */
    val key: String get() {
        return "$type,$imageName,$imageSize,$imageMimeType,$imageAddTime,$imageModTime,$imageUri"
    }

    /**
     * Matches both http and https; content URIs from parse are never remote.
     */
    val isRemote: Boolean get() {
        return imageUri?.startsWith("http") == true
    }

    companion object {

        /**
         * Gson token for reading or writing a whole List of ImageData.
         */
        val LIST_TYPE = object : TypeToken<List<ImageData>>() {}

        const val TYPE_IMG = 0
        const val TYPE_ADD_IMG = 1

        fun parse(data: Cursor): ImageData {
            val id = data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
            val name = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME))
            val path = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            val size = data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE))
            val width = data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH))
            val height = data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT))
            val mimeType = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE))
            val addTime = data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED))
            val modTime = data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED))
            return ImageData().apply {
                this.imageUri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    id
                ).toString()
                this.imageName = name
                this.imagePath = path
                this.imageSize = size
                this.imageWidth = width
                this.imageHeight = height
                this.imageMimeType = mimeType
                this.imageAddTime = addTime
                this.imageModTime = modTime
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other is ImageData) {
            // TextUtils.equals treats two null paths as equal, so two items without a path compare
            // equal.
            return TextUtils.equals(this.imagePath, other.imagePath)
        } else {
            return false
        }
    }

    override fun hashCode(): Int {
        return imagePath?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ImageData(type=$type, imageName=$imageName, imagePath=$imagePath, imageSize=$imageSize, " +
                "imageWidth=$imageWidth, imageHeight=$imageHeight, imageMimeType=$imageMimeType, " +
                "imageAddTime=$imageAddTime, imageModTime=$imageModTime, url=$url)"
    }
}
