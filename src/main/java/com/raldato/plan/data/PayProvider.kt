/*
 * A zero-argument function that returns the pay service held by Sdks on each call.
 */
package com.raldato.plan.data

import com.raldato.plan.Sdks
import com.effective.android.service.pay.ServicePay

internal object PayProvider : () -> ServicePay {
    override fun invoke(): ServicePay = Sdks.pay
}
