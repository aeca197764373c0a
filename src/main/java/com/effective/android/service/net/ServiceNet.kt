package com.effective.android.service.net

import com.effective.android.net.retrofit.type.Type

/**
 * Builds Retrofit services: Sdks.net / Sdks.serviceNet answer this through SdkManager.
 */
interface ServiceNet {
    fun <T> service(baseUrl: String, @Type type: Int, clazz: Class<T>): T
}
