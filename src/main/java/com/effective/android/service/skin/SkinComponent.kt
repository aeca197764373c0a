package com.effective.android.service.skin

import android.app.Application
import com.plugin.component.IComponent
import com.plugin.component.anno.AutoInjectComponent
import skin.support.SkinCompatManager

@AutoInjectComponent(impl = SkinServiceImpl::class)
class SkinComponent : IComponent {

    /**
     * Sets skin-support up for every activity and restores the skin chosen last time.
     */
    override fun attachComponent(application: Application) {
        SkinCompatManager.withoutActivity(application).loadSkin()
    }

    override fun detachComponent() {
    }
}
