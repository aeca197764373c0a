/*
 * Receives the skin that was tried and whether it was applied.
 */
package com.effective.android.service.skin

interface SkinChangeListener {
    fun onSkinChange(skin: Skin, success: Boolean)
}
