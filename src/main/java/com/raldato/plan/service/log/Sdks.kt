/*
 * Static holder for the application and for the account and network SDKs. init must run before any
 * field is read, because lateinit fields throw until they are set; LogComponent runs it on attach.
 * A missing SDK fails at the !! during init.
 */
package com.raldato.plan.service.log

import android.app.Application
import com.effective.android.service.account.AccountSdk
import com.effective.android.service.net.ServiceNet
import com.plugin.component.ComponentManager
import com.plugin.component.SdkManager

class Sdks {

    companion object {

        lateinit var sApplication: Application
        lateinit var serviceAccount: AccountSdk
        lateinit var serviceNet: ServiceNet

        fun init(application: Application) {
            ComponentManager.init(application)

            serviceNet = SdkManager.getSdk(ServiceNet::class.java)!!
            serviceAccount = SdkManager.getSdk(AccountSdk::class.java)!!
            sApplication = application
        }
    }
}
