/*
 * sendFacebook has an empty body, so calling it has no effect.
 */
package com.raldato.facebook

import android.app.Activity

object ShareManager {

    fun sendFacebook(
        activity: Activity,
        quote: String,
        contentUrl: String
    ) {
    }
}
