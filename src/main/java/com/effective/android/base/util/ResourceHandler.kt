package com.effective.android.base.util

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * A resource source ResourceUtils asks first (e.g. a skin); a null answer means "use the app's own".
 */
interface ResourceHandler {

    fun formatString(context: Context, string: Int, targetSting: String): String?

    fun getColor(context: Context, color: Int): Int?

    fun getDrawable(context: Context, drawable: Int): Drawable?

    fun getString(context: Context, string: Int): String?

    fun getText(context: Context, string: Int): CharSequence?

    fun getDrawable(context: Context, name: String): Drawable?
}
