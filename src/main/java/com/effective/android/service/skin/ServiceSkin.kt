package com.effective.android.service.skin

/**
 * 换肤服务
 */
interface ServiceSkin {
    /**
     * Loads a skin package from assets; a null or empty name restores the default skin.
     */
    fun changeSkin(skinName: String?)

    fun changeDefaultSkin()

    fun addSkinChangeListener(listener: SkinChangeListener)

    fun removeSkinChangeListener(listener: SkinChangeListener)
}
