/*
 * Returns the account uid from Sdks each time it is invoked.
 */
package com.raldato.plan.vm

import com.raldato.plan.Sdks

object UidProvider : () -> String {
    override fun invoke(): String {
        return Sdks.account.uid
    }


}
