/*
 * Component entry point: when attached, it first stores the Application in the static sApplication
 * field and then initialises AccountDataBase and Sdks with that Application. Detaching does
 * nothing.
 */
package com.effective.android.service.account

import android.app.Application
import com.effective.android.service.account.data.db.AccountDataBase
import com.plugin.component.IComponent
import com.plugin.component.anno.AutoInjectComponent

@AutoInjectComponent(impl = AccountServiceImpl::class)
class AccountComponent : IComponent {

    companion object {
        lateinit var sApplication: Application
    }

    override fun attachComponent(application: Application) {
        sApplication = application
        AccountDataBase.initDataBase(application)
        Sdks.init(application)
    }

    override fun detachComponent() {

    }

}
