/*
 * Every method body is empty, so creating the client, paying and ending the connection do nothing.
 */
package com.raldato.googlepay

import android.app.Activity
import android.content.Context

object GooglePayManager {

    const val TAG = "GooglePay"

    fun createClient(context: Context) {

    }

    fun doPay(activity: Activity, productId: String) {


    }

    fun endConn() {

    }

}
