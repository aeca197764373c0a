package com.effective.android.base.util

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object MD5Utils {

    /**
     * Lower-case hex MD5 of the UTF-8 text; null for null input or on failure.
     */
    @JvmStatic
    fun getMD5Str(str: String?): String? {
        str ?: return null
        return try {
            toHex(MessageDigest.getInstance("MD5").digest(str.toByteArray(Charsets.UTF_8)))
        } catch (e: Exception) {
            LogUtils.e("MD5Utils", "getMD5Str", e)
            null
        }
    }

    /**
     * The middle 16 characters of the 32-character MD5.
     */
    @JvmStatic
    fun getMD5Str16(str: String?): String? = getMD5Str(str)?.substring(8, 24)

    /**
     * MD5 of a file's content; null if the path is empty, the file is missing or unreadable.
     */
    @JvmStatic
    fun getFileMD5(path: String?): String? {
        if (path.isNullOrEmpty() || !File(path).isFile) return null
        return try {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(path).use { input ->
                val buffer = ByteArray(8192)
                var len = input.read(buffer)
                while (len != -1) {
                    digest.update(buffer, 0, len)
                    len = input.read(buffer)
                }
            }
            toHex(digest.digest())
        } catch (e: Exception) {
            LogUtils.e("MD5Utils", "getFileMD5", e)
            null
        }
    }

    internal fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            sb.append(Character.forDigit(b.toInt() shr 4 and 0xf, 16)).append(Character.forDigit(b.toInt() and 0xf, 16))
        }
        return sb.toString()
    }
}
