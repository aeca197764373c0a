package com.effective.android.service.net

import com.effective.android.net.retrofit.RetrofitClient
import com.plugin.component.anno.AutoInjectImpl

/**
 * The system property plan.server (a base URL such as http://127.0.0.1:8080/) sends every service
 * to that one server instead of its own host.
 */
@AutoInjectImpl(sdk = ServiceNet::class)
class ServiceNetImpl : ServiceNet {
    override fun <T> service(baseUrl: String, type: Int, clazz: Class<T>): T =
        RetrofitClient.instance.getService(System.getProperty("plan.server") ?: baseUrl, type, clazz)
}
