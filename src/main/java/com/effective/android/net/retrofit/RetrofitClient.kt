package com.effective.android.net.retrofit

import com.effective.android.net.retrofit.type.Type
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * One OkHttp client for all hosts; one Retrofit per host and type, one service per interface.
 * Type.GSON reads bodies with Gson; the other types get the raw ResponseBody.
 */
class RetrofitClient private constructor() {

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    private val services = ConcurrentHashMap<String, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> getService(baseUrl: String, @Type type: Int, clazz: Class<T>): T =
        services.getOrPut("$baseUrl|$type|${clazz.name}") {
            val builder = Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            if (type == Type.GSON) builder.addConverterFactory(GsonConverterFactory.create())
            builder.build().create(clazz) as Any
        } as T

    companion object {
        @JvmStatic
        val instance: RetrofitClient by lazy { RetrofitClient() }
    }
}
