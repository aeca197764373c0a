package com.effective.android.service.net

/**
 * The response types (GSON, BYTE, STRING) that ServiceNet.service accepts.
 */
typealias Type = com.effective.android.net.retrofit.type.Type
