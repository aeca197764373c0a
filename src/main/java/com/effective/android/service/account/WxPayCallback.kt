/*
 * Receives a payment outcome: a success flag with optional code, message and extra text.
 */
package com.effective.android.service.account

interface WxPayCallback {
    fun onResult(success: Boolean, code: Int?, message: String?, ext: String?)
}
