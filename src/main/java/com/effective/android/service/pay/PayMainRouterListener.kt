/*
 * Callbacks for the feedback and VIP policy screens and the purchase outcome; stored in
 * PayRepository through setPayMainRouterListener.
 */
package com.effective.android.service.pay

import android.content.Context

interface PayMainRouterListener {
    fun goFeedback(context: Context)
    fun goVipPolicy(context: Context)
    fun doPurchaseResult(success: Boolean)
}
