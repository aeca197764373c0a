/*
 * Registers SkinServiceImpl as the skin service and, when the component attaches, starts
 * skin-support and loads the skin saved under SkinServiceImpl.KEY_SKIN_NAME.
 */
package com.effective.android.service.skin

import android.app.Application
import com.effective.android.base.util.SharePreferencesUtil
import com.plugin.component.IComponent
import com.plugin.component.anno.AutoInjectComponent
import skin.support.SkinCompatManager

@AutoInjectComponent(impl = SkinServiceImpl::class)
class SkinComponent : IComponent {

    /**
     * Sets skin-support up and loads the skin chosen last time, if any.
     */
    override fun attachComponent(application: Application) {
        val manager = SkinCompatManager.init(application)
        // The empty default means a missing key is treated like a saved default skin.
        val skinName = SharePreferencesUtil.getString(application, SkinServiceImpl.KEY_SKIN_NAME, "")
        if (!skinName.isNullOrEmpty()) {
            // This passes no listener, so a restore at start reaches no SkinChangeListener. It
            // uses the assets strategy, as SkinServiceImpl does, so a saved name resolves the same
            // way.
            manager.loadSkin(skinName, null, SkinCompatManager.SKIN_LOADER_STRATEGY_ASSETS)
        }
    }

    override fun detachComponent() {
    }
}
