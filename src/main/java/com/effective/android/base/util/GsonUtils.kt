package com.effective.android.base.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Json helpers. Every parse returns null instead of throwing on empty or malformed input.
 */
object GsonUtils {

    private val gson: Gson = Gson()

    private val exposeGson: Gson by lazy { GsonBuilder().excludeFieldsWithoutExposeAnnotation().create() }

    @JvmStatic
    fun getJsonString(obj: Any?): String? = obj?.let { tryOrNull { gson.toJson(it) } }

    /**
     * Only fields marked with @Expose are written.
     */
    @JvmStatic
    fun toJsonWithExpose(obj: Any?): String? = obj?.let { tryOrNull { exposeGson.toJson(it) } }

    @JvmStatic
    fun <T> getObj(json: String?, clazz: Class<T>): T? =
        if (json.isNullOrEmpty()) null else tryOrNull { gson.fromJson(json, clazz) }

    @JvmStatic
    fun <T> getObj(json: String?, type: Type): T? =
        if (json.isNullOrEmpty()) null else tryOrNull { gson.fromJson<T>(json, type) }

    /**
     * The token may describe a supertype of T, e.g. a List token read as an ArrayList.
     */
    fun <T> getObj(json: String?, token: TypeToken<in T>): T? = getObj(json, token.type)

    fun <T> getObj(json: JsonElement?, clazz: Class<T>): T? =
        if (json == null || json.isJsonNull) null else tryOrNull { gson.fromJson(json, clazz) }

    fun <T> getObj(json: JsonElement?, token: TypeToken<in T>): T? =
        if (json == null || json.isJsonNull) null else tryOrNull { gson.fromJson<T>(json, token.type) }

    inline fun <reified T> getObj(json: String?): T? = getObj(json, object : TypeToken<T>() {})

    @JvmStatic
    fun getJsonObject(json: String?): JsonObject? =
        if (json.isNullOrEmpty()) null else tryOrNull { JsonParser.parseString(json).takeIf { it.isJsonObject }?.asJsonObject }

    @JvmStatic
    fun getJsonArray(json: String?): JsonArray? =
        if (json.isNullOrEmpty()) null else tryOrNull { JsonParser.parseString(json).takeIf { it.isJsonArray }?.asJsonArray }

    /**
     * Null when the key is missing or holds json null; objects and arrays come back as json text.
     */
    @JvmStatic
    fun getString(jsonObject: JsonObject?, key: String): String? {
        val element = jsonObject?.get(key) ?: return null
        return when {
            element.isJsonNull -> null
            element.isJsonPrimitive -> element.asString
            else -> element.toString()
        }
    }

    @PublishedApi
    internal inline fun <R> tryOrNull(block: () -> R?): R? = try {
        block()
    } catch (e: Exception) {
        LogUtils.e("GsonUtils", e.message, e)
        null
    }
}
