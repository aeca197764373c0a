/*
 * Every method has an empty body, so initialisation, login and result handling do nothing, and
 * checkLoginFb always returns false with two empty strings.
 */
package com.raldato.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent

object LoginManager {

    fun facebookInit(context: Context) {

    }

    fun doLogin(activity: Activity) {

    }

    fun checkLoginFb(): Triple<Boolean, String, String> {

        return Triple(
            false,
            "",
            ""
        )
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }
}
