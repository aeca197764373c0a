package com.effective.android.service.skin

/**
 * A skin package name; null is the default skin.
 */
class Skin(val name: String?) {
    fun isDefault() = name.isNullOrEmpty()
}
