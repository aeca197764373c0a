package com.effective.com.service.media.composer.bean

/**
 * Output frame size in pixels.
 */
class Resolution(private val width: Int, private val height: Int) {
    fun width() = width
    fun height() = height
}
