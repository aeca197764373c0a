/*
 * Resolves strings, text, colors and drawables for a Context. It first asks an optional pluggable
 * ResourceHandler and otherwise reads the app's own resources. Each public static function
 * forwards to the private inner handler. That handler returns the proxy's non-null answer, or
 * falls back to Context or ContextCompat lookups when no proxy is set or the proxy answers null.
 * The proxy is shared by all callers and can be installed at any time.
 */
package com.effective.android.base.util

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

object ResourceUtils {

    /**
     * Each override returns from the enclosing function inside the let block, so the platform
     * lookup below runs only when the proxy is absent or answers null.
     */
    private val inner = object : ResourceHandler {
        override fun formatString(context: Context, @StringRes string: Int, targetSting: String): String {
            proxy?.let {
                val s: String? = it.formatString(context, string, targetSting)
                s?.let { so ->
                    return so
                }
            }
            var str: String = context.getString(string)
            // The one argument fills the resource's format specifiers in the default locale, so a
            // string "Hi %s" with "World" gives "Hi World".
            return String.format(str, targetSting)
        }

        override fun getColor(context: Context, @ColorRes color: Int): Int {
            // The safe call yields null when no proxy is set, and the elvis then hands the lookup
            // to ContextCompat.
            return proxy?.getColor(context, color) ?: ContextCompat.getColor(context, color)
        }

        override fun getDrawable(context: Context, @DrawableRes drawable: Int): Drawable? {
            proxy?.let {
                val s = it.getDrawable(context, drawable)
                s?.let { so ->
                    return so
                }
            }
            return ContextCompat.getDrawable(context, drawable)
        }

        override fun getString(context: Context, @StringRes string: Int): String {
            proxy?.let {
                val s: String? = it.getString(context, string)
                s?.let { so ->
                    return so
                }
            }
            return context.getString(string)
        }

        override fun getText(context: Context, @StringRes string: Int): CharSequence {
            proxy?.let {
                val s: CharSequence? = it.getText(context, string)
                s?.let { so ->
                    return so
                }
            }
            return context.getText(string)
        }

        override fun getDrawable(context: Context, name: String): Drawable? {
            proxy?.let {
                val s = it.getDrawable(context, name)
                s?.let { so ->
                    return so
                }
            }
            // The name is looked up as a drawable only in the application's own package, and
            // getIdentifier returns 0 when nothing matches.
            val id = context.resources.getIdentifier(name, "drawable", context.applicationInfo.packageName)
            return ContextCompat.getDrawable(context, id)
        }
    }
    private var proxy: ResourceHandler? = null

    @JvmStatic
    fun formatString(context: Context, @StringRes string: Int, targetSting: String): String {
        return inner.formatString(context, string, targetSting)
    }

    @JvmStatic
    fun getColor(context: Context, @ColorRes color: Int): Int {
        return inner.getColor(context, color)
    }

    @JvmStatic
    fun getDrawable(context: Context, @DrawableRes drawable: Int): Drawable? {
        return inner.getDrawable(context, drawable)
    }

    @JvmStatic
    fun getString(context: Context, @StringRes string: Int): String {
        return inner.getString(context, string)
    }

    @JvmStatic
    fun getText(context: Context, @StringRes string: Int): CharSequence {
        return inner.getText(context, string)
    }

    @JvmStatic
    fun setResourceProxy(proxy: ResourceHandler) {
        this.proxy = proxy
    }

    @JvmStatic
    fun getDrawable(context: Context, name: String): Drawable? {
        return inner.getDrawable(context, name)
    }
}
