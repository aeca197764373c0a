/*
 * Resolves colors, color state lists and drawables in two ways: methods backed by
 * SkinCompatResources answer according to the currently applied skin, and methods backed by
 * ContextCompat always read the app's own default resources. The object keeps no state and only
 * passes calls through, so a caller chooses a method by whether the value should follow skin
 * changes.
 */
package com.raldato.plan.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import skin.support.content.res.SkinCompatResources

object SkinUtils {
    /**
     * 支持换肤,获取白天和夜间的color
     * @param id color资源id
     * @return 对应的color值
     */
    fun getColorCompat(context: Context, @ColorRes id: Int): Int {
        return SkinCompatResources.getColor(context, id)
    }

    /**
     * Skin-aware counterpart of getColorCompat that returns the whole state list (pressed,
     * disabled and so on) instead of a single color.
     */
    fun getColorStateListCompat(context: Context, @ColorRes id: Int): ColorStateList? {
        return SkinCompatResources.getColorStateList(context, id)
    }

    /**
     * 获取默认的color
     * @param id color资源id
     * @return 对应的color值，注意：返回的是默认的color，不随主题改变。
     */
    fun getDefaultColorCompat(context: Context, id: Int): Int {
        return ContextCompat.getColor(context, id)
    }

    fun getDefaultColorStateListCompat(context: Context, id: Int): ColorStateList? {
        return ContextCompat.getColorStateList(context, id)
    }

    fun getDefaultDrawableCompat(context: Context, id: Int): Drawable? {
        return ContextCompat.getDrawable(context, id)
    }



    /**
     * 支持换肤,获取对应的背景图片Drawable
     * @param resId 图片资源id
     * @return 对应的背景图片 Drawable
     */
    fun getDrawableCompat(context: Context, @DrawableRes resId: Int): Drawable? {
        return SkinCompatResources.getDrawable(context, resId)
    }
}
