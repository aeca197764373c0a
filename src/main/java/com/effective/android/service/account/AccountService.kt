package com.effective.android.service.account

import com.plugin.component.SdkManager

/**
 * Access to the registered AccountSdk for code outside the account module.
 */
object AccountService {
    fun getInstance(): AccountSdk = SdkManager.getSdk(AccountSdk::class.java)!!
}
