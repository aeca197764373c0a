/*
 * Builds on CommonActivity by giving each screen a ViewModel of type VM, obtained in onCreate from
 * the activity's ViewModelProviders store, and by logging every lifecycle step it overrides under
 * the StartUp tag with the concrete class name.
 */
package com.raldato.plan.ui.common

import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.effective.android.base.systemui.StatusbarHelper
import com.effective.android.base.util.LogUtils

abstract class CommonVmActivity<VM : ViewModel> : CommonActivity() {
    lateinit var viewModel: VM

    /** Subclasses override one of the two. */
    open fun getViewModel(): Class<VM> = getViewModelClass()
    /**
     * The two defaults call each other, so a subclass that overrides neither of them recurses
     * until the stack overflows.
     */
    open fun getViewModelClass(): Class<VM> = getViewModel()

    protected fun replaceFragment(containerId: Int, fragment: Fragment?) {
        if (fragment == null) {
            return
        }

        // Runs the replacement at once and does not throw if the activity state was already saved;
        // a null fragment is simply ignored.
        supportFragmentManager.beginTransaction()
            .replace(containerId, fragment)
            .commitNowAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d("StartUp", "${javaClass.simpleName}-onCreate")
        // viewModel is lateinit, so reading it before this line has run throws.
        viewModel = ViewModelProviders.of(this).get(getViewModelClass())
        StatusbarHelper.setStatusBarColor(this, Color.TRANSPARENT, true)
    }

    override fun onDestroy() {
        LogUtils.d("StartUp", "${javaClass.simpleName}-onDestroy")
        super.onDestroy()
    }

    override fun onPause() {
        LogUtils.d("StartUp", "${javaClass.simpleName}-onPause")
        super.onPause()
    }

    override fun onRestart() {
        LogUtils.d("StartUp", "${javaClass.simpleName}-onRestart")
        super.onRestart()
    }

    override fun onStart() {
        LogUtils.d("StartUp", "${javaClass.simpleName}-onStart")
        super.onStart()
    }

    override fun onStop() {
        LogUtils.d("StartUp", "${javaClass.simpleName}-onStop")
        super.onStop()
    }
}
