/*
 * Component entry point declared with CompAbsorbedImpl as its implementation. Attaching
 * initialises the component manager through Sdks, and detaching does nothing.
 */
package com.effective.android.component.absorbed

import android.app.Application
import com.plugin.component.IComponent
import com.plugin.component.anno.AutoInjectComponent

@AutoInjectComponent(impl = CompAbsorbedImpl::class)
class ComponentAbsorbed : IComponent {

    override fun attachComponent(application: Application) {
        Sdks.init(application)
    }

    override fun detachComponent() {

    }
}
