/*
 * Describes an audio clip by path, URI, URL and duration; when given a file, it sets path, URI,
 * AAC type and length from it.
 */
package com.raldato.plan.data.bean

import android.net.Uri

import com.effective.android.base.util.FileUtils

import java.io.File

class AudioData(audioFile: File?, audioLength: Long=0) {
    var path: String? = null
    var uri: String? = null
    var url: String? = null
    var duration: Long = 0
    var mimeType: String? = null
    constructor() : this(null, 0)
    /**
     * With a null file, every field keeps its default value.
     */
    init {
        audioFile?.also { file ->
            path = file.path
            uri = Uri.fromFile(file).toString()
            mimeType = AudioData.MIME_AUDIO_AAC
            duration = audioLength
        }
    }

    val key : String
        get() = "$path, $uri, $url, $duration"

    /**
     * Only a URI starting with http counts as remote; a null uri gives false.
     */
    val isRemote get() = uri?.startsWith("http") ?:false

    val isValid get() = FileUtils.fileExists(path)

    companion object {
        const val MIME_AUDIO_AAC = "audio/aac"
    }
}
