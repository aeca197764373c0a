/*
 * Registers this component with PaySdkImpl as its implementation and, when attached, initialises
 * the shared Sdks holder with the application.
 */
package com.effective.android.service.pay

import android.app.Application

import com.plugin.component.IComponent
import com.plugin.component.anno.AutoInjectComponent

@AutoInjectComponent(impl = PaySdkImpl::class)
class PayComponent : IComponent {
    override fun attachComponent(application: Application) {
        Sdks.init(application)
    }

    override fun detachComponent() {

    }
}
