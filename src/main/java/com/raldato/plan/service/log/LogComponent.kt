/*
 * Registers the log component; attaching it initialises Sdks with the application, and detaching
 * does nothing.
 */
package com.raldato.plan.service.log

import android.app.Application
import com.plugin.component.IComponent
import com.plugin.component.anno.AutoInjectComponent

@AutoInjectComponent(impl = LogSdkImpl::class)
class LogComponent : IComponent {
    override fun attachComponent(application: Application) {
        Sdks.init(application)
    }

    override fun detachComponent() {
    }
}
