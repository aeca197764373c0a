/*
 * Gson-mapped request carrying platform and version strings, with its payload serialized under
 * "params".
 */
package com.effective.android.webview.bean

import com.google.gson.annotations.SerializedName

data class Request<T>(
    @SerializedName("platform")
    var platform: String,
    @SerializedName("version")
    var version: String,
    @SerializedName("params")
    var data: T
)
