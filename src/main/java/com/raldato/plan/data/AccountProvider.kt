/*
 * A zero-argument function that returns the account SDK held by Sdks whenever it is invoked.
 */
package com.raldato.plan.data

import com.raldato.plan.Sdks
import com.effective.android.service.account.AccountSdk

internal object AccountProvider : () -> AccountSdk {
    override fun invoke(): AccountSdk = Sdks.account
}
