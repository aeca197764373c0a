/*
 * Base activity that applies the saved or default language to its context, routes delegate calls
 * through SkinAppCompatDelegateImpl, and in onCreate sets orientation, then inflates and shows
 * getLayoutRes(). Subclasses supply the layout and may turn off orientation tuning; rootView is
 * set only once onCreate runs.
 */
package com.effective.android.base.activity

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.SkinAppCompatDelegateImpl
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.systemui.QMUIDeviceHelper
import com.effective.android.base.util.AppUtils

abstract class BaseActivity : AppCompatActivity() {
    lateinit var rootView: View

    override fun attachBaseContext(newBase: Context?) {
        var local = AppUtils.curLanguage
        // With no saved language, overseas builds fall back to "en" and others to "ch".
        if (local == null) {
            local = if (BuildConfigHelper.isOverSea()) "en" else "ch"
        }
        super.attachBaseContext(AppUtils.attachBaseContext(newBase, local))
    }

    override fun getDelegate(): AppCompatDelegate {
        return SkinAppCompatDelegateImpl.get(this, this)
    }

    /**
     * 获取在多Fragment或Activity中，共享的ViewModel对象，参数T为ViewModel的Class
     */
    fun <T : ViewModel> getShareViewModel(clz: Class<T>): T {
        return ViewModelProviders.of(this).get(clz)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (tuningOrientation()) {
            // Tablets keep any orientation; other devices are locked to portrait.
            requestedOrientation = if (QMUIDeviceHelper.isTablet(this))
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            else
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // With a null parent the layout root's own layout attributes are ignored; reading rootView
        // before this line throws.
        rootView = LayoutInflater.from(this).inflate(getLayoutRes(), null)
        setContentView(rootView)

    }

    open fun tuningOrientation(): Boolean = true

    @LayoutRes
    abstract fun getLayoutRes(): Int
}
