/*
 * Groups a folder's name, path, size and its list of images.
 */
package com.raldato.plan.data.bean

class FolderData {
    var name: String? = null
    val imgList: MutableList<ImageData> = ArrayList()
    var path: String? = null
    var size: Int = 0
}
