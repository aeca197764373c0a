/*
 * A zero-argument function that returns the log SDK stored in Sdks on every call.
 */
package com.raldato.plan.data

import com.raldato.plan.Sdks
import com.raldato.plan.service.log.LogSdk

internal object LogProvider : () -> LogSdk {
    override fun invoke(): LogSdk = Sdks.log
}
