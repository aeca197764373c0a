/*
 * Supplies the current account's uid, read again on each call.
 */
package com.raldato.plan.ui.activity

import com.raldato.plan.Sdks

internal object PlanUidProvider : () -> String {
    override fun invoke(): String {
        return Sdks.getAccount().uid
    }

}
