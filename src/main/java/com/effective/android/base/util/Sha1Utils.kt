package com.effective.android.base.util

import java.security.MessageDigest

object Sha1Utils {

    /**
     * Lower-case hex SHA-1 of the UTF-8 text.
     */
    @JvmStatic
    fun encode(str: String): String =
        MD5Utils.toHex(MessageDigest.getInstance("SHA-1").digest(str.toByteArray(Charsets.UTF_8)))
}
