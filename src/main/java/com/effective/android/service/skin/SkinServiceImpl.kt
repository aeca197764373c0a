package com.effective.android.service.skin

import com.plugin.component.anno.AutoInjectImpl
import skin.support.SkinCompatManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Switches skins through skin-support and tells the listeners the outcome.
 */
@AutoInjectImpl(sdk = ServiceSkin::class)
class SkinServiceImpl : ServiceSkin {

    private val listeners = CopyOnWriteArrayList<SkinChangeListener>()

    override fun changeSkin(skinName: String?) {
        if (skinName.isNullOrEmpty()) {
            changeDefaultSkin()
            return
        }
        val skin = Skin(skinName)
        SkinCompatManager.getInstance().loadSkin(skinName, object : SkinCompatManager.SkinLoaderListener {
            override fun onStart() {}

            override fun onSuccess() = notifyChange(skin, true)

            override fun onFailed(errMsg: String?) = notifyChange(skin, false)
        }, SkinCompatManager.SKIN_LOADER_STRATEGY_ASSETS)
    }

    override fun changeDefaultSkin() {
        SkinCompatManager.getInstance().restoreDefaultTheme()
        notifyChange(Skin(null), true)
    }

    override fun addSkinChangeListener(listener: SkinChangeListener) {
        listeners.addIfAbsent(listener)
    }

    override fun removeSkinChangeListener(listener: SkinChangeListener) {
        listeners.remove(listener)
    }

    private fun notifyChange(skin: Skin, success: Boolean) {
        listeners.forEach { it.onSkinChange(skin, success) }
    }
}
