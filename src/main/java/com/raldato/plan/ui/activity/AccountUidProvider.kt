/*
 * Supplies the current account's uid from Sdks.account on each call.
 */
package com.raldato.plan.ui.activity

import com.raldato.plan.Sdks

internal object AccountUidProvider : Function0<String> {
    override fun invoke(): String {
        return Sdks.account.uid
    }

}
