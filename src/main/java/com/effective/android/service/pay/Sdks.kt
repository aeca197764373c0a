/*
 * Static holder for the Application and for the net and account SDKs, which the pay code looks up
 * once in init.
 */
package com.effective.android.service.pay

import android.app.Application

import com.effective.android.service.account.AccountSdk
import com.effective.android.service.net.ServiceNet
import com.plugin.component.ComponentManager
import com.plugin.component.SdkManager

class Sdks {
    companion object {
        lateinit var sApplication: Application

        lateinit var serviceNet: ServiceNet
        lateinit var serviceAccount: AccountSdk

        /**
         * Must run before any lateinit field is read, or that read throws. The !! makes init throw
         * if either SDK is not registered, and sApplication is only set after both lookups
         * succeed.
         */
        fun init(application: Application) {
            ComponentManager.init(application)
            serviceNet = SdkManager.getSdk(ServiceNet::class.java)!!
            serviceAccount = SdkManager.getSdk(AccountSdk::class.java)!!

            sApplication = application
        }

    }
}
