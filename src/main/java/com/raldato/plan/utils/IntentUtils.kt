/*
 * Builds a one-line text dump of an intent, its data URI and every extra as (key : value) pairs; a
 * null intent gives an empty string.
 */
package com.raldato.plan.utils

import android.content.Intent

object IntentUtils {

    fun getIntentInfo(intent: Intent?): String? {
        return if (intent != null) {
            val sb = StringBuilder()
            val extras = intent.extras
            if (extras != null) {
                for (key in extras.keySet()) {
                    sb.append("($key : ${extras[key]})")
                }
            }
            "$intent data{ ${intent.data.toString()} } extras{ $sb}"
        } else {
            ""
        }
    }

}
