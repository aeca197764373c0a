/*
 * changeSkin asks skin-support to load a named asset skin, and the loader callback passes the
 * outcome to notifyChange. notifyChange saves the name on success and then tells every listener.
 * An empty name goes to changeDefaultSkin, which restores the default theme and always reports
 * success.
 */
package com.effective.android.service.skin

import com.effective.android.base.ContextProvider
import com.effective.android.base.util.SharePreferencesUtil
import com.plugin.component.anno.AutoInjectImpl
import skin.support.SkinCompatManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Switches skins through skin-support and tells the listeners the outcome. The skin in use is kept
 * under KEY_SKIN_NAME so SkinComponent can load it again at the next start.
 */
@AutoInjectImpl(sdk = ServiceSkin::class)
class SkinServiceImpl : ServiceSkin {

    /**
     * A copy-on-write list lets a listener add or remove listeners from inside onSkinChange
     * without breaking the loop in notifyChange.
     */
    private val listeners = CopyOnWriteArrayList<SkinChangeListener>()

    override fun changeSkin(skinName: String?) {
        if (skinName.isNullOrEmpty()) {
            changeDefaultSkin()
            return
        }
        val skin = Skin(skinName)
        // Loading is asynchronous: the result arrives later through this listener, and onStart is
        // ignored.
        manager().loadSkin(skinName, object : SkinCompatManager.SkinLoaderListener {
            override fun onStart() {}

            override fun onSuccess() = notifyChange(skin, true)

            override fun onFailed(errMsg: String?) = notifyChange(skin, false)
        }, SkinCompatManager.SKIN_LOADER_STRATEGY_ASSETS)
    }

    /**
     * The default theme is restored without a loader, so success is reported at once and the
     * stored name is reset to "".
     */
    override fun changeDefaultSkin() {
        manager().restoreDefaultTheme()
        notifyChange(Skin(null), true)
    }

    override fun addSkinChangeListener(listener: SkinChangeListener) {
        // addIfAbsent keeps a listener from being registered twice, so it is told only once per
        // change.
        listeners.addIfAbsent(listener)
    }

    override fun removeSkinChangeListener(listener: SkinChangeListener) {
        listeners.remove(listener)
    }

    /**
     * Uses the global context, so the service works without an activity at hand.
     */
    private fun manager() = SkinCompatManager.init(ContextProvider.getGlobalContext())

    private fun notifyChange(skin: Skin, success: Boolean) {
        // Only a successful change is saved, so a failed load keeps the previous name for the next
        // start. The default skin is saved as "", which SkinComponent skips.
        if (success) SharePreferencesUtil.putString(ContextProvider.getGlobalContext(), KEY_SKIN_NAME, skin.name ?: "")
        listeners.forEach { it.onSkinChange(skin, success) }
    }

    companion object {
        const val KEY_SKIN_NAME = "sp_skin_name"
    }
}
