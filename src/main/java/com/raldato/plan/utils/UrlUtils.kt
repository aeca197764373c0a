package com.raldato.plan.utils

object UrlUtils {

    // Splits the query part after '?' into key/value pairs; errors are logged and the pairs read so far returned
    fun getParameter(url: String): Map<String, String> {
        val map = HashMap<String, String>()
        try {
            if (url.indexOf('?') != -1) {
                val str = url.substring(url.indexOf('?') + 1)
                for (s in str.split("&")) {
                    // A pair without '=' is skipped so that later pairs are still read.
                    if (s.indexOf("=") == -1) continue
                    val field = s.substring(0, s.indexOf("="))
                    val value = s.substring(s.indexOf("=") + 1)
                    // Values stay percent-encoded, and a later duplicate key overwrites an earlier
                    // one.
                    map[field] = value
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return map
    }
}
