/*
 * Gson-mapped response holding an integer code, a message and a typed data payload.
 */
package com.effective.android.webview.bean

import com.google.gson.annotations.SerializedName

data class Result<out T>(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: T
)
