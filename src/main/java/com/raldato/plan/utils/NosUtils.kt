/*
 * Builds the JSON body for requesting upload tokens. It holds a `usageType` field and a
 * `tokenRequestList` with one object per `UploadInfo`, carrying the file size, the MIME type and,
 * when one can be derived, a file suffix. `getSuffix` checks a small explicit MIME table first and
 * otherwise takes the part after the slash.
 */
package com.raldato.plan.utils

import android.text.TextUtils

import com.raldato.plan.nos.UploadInfo
import com.effective.android.base.util.FileUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject

object NosUtils {
    private val sMimeTypeToSuffixMap: MutableMap<String, String> = mutableMapOf<String, String>(
        "audio/mpeg" to "mp3",
    )

    /**
     * For example, `audio/mpeg` gives `mp3` from the table and `image/png` gives `png`, while
     * `text` or `a/b/c` give an empty string because the split does not yield exactly two parts.
     */
    private fun getSuffix(mimeType: String): String {
        if (TextUtils.isEmpty(mimeType)) {
            return ""
        }

        return try {
            if (sMimeTypeToSuffixMap.containsKey(mimeType)) {
                sMimeTypeToSuffixMap[mimeType]!!
            } else {
                val split = mimeType.split("/".toRegex())
                if (split.size == 2) {
                    split[1]
                } else {
                    ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getNosTokenParams(usageType: String, pUploadInfos: List<UploadInfo>): JsonObject {
        val params = JsonObject().apply {
            addProperty("usageType", usageType)
        }

        val tokenRequestList = JsonArray()
        // An empty list still produces an empty `tokenRequestList` array in the result.
        if (pUploadInfos.isNotEmpty()) {
            for (uploadInfo in pUploadInfos) {
                val jsonObject = JsonObject()
                val fileSize = FileUtils.getFileSize(uploadInfo.filePath)
                jsonObject.addProperty("fileSize", fileSize)

                val contentType = uploadInfo.mimeType
                jsonObject.addProperty("contentType", contentType)

                val suffix = getSuffix(uploadInfo.mimeType)
                // The `suffix` key is left out entirely when none could be derived.
                if (!TextUtils.isEmpty(suffix)) {
                    jsonObject.addProperty("suffix", suffix)
                }
                tokenRequestList.add(jsonObject)
            }
        }
        params.add("tokenRequestList", tokenRequestList)
        return params
    }
}
