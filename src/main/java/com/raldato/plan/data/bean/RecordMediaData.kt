/*
 * Bundles the images and audio for a clock-in with an optional error message.
 */
package com.raldato.plan.data.bean

class RecordMediaData(
    val imgList: List<ImageData>,
    val audio: AudioData,
    var errorMessage: String? = null
)
