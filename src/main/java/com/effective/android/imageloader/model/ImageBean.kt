/*
 * Image model with id, url and size; loading uses only the url.
 */
package com.effective.android.imageloader.model

data class ImageBean(val id: String, val url: String, val width: Int, val height: Int)
