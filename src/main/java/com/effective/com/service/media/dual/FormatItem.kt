package com.effective.com.service.media.dual

/**
 * Used by DualCameraActivity. It pairs a display title with a camera id and a format code.
 */
internal data class FormatItem(val title: String, val cameraId: String, val format: Int)
