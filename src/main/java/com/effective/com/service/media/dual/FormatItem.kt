package com.effective.com.service.media.dual

/**
 * This is private to this file. It pairs a display title with a camera id and a format code.
 */
private data class FormatItem(val title: String, val cameraId: String, val format: Int)
