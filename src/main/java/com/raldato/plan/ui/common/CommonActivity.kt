/*
 * Base activity for screens: on create it makes the status bar transparent, and it gathers Rx
 * subscriptions passed to addDispose into one CompositeDisposable that onDestroy disposes and then
 * drops.
 */
package com.raldato.plan.ui.common

import android.graphics.Color
import android.os.Bundle
import com.effective.android.base.activity.BaseActivity
import com.effective.android.base.systemui.StatusbarHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class CommonActivity : BaseActivity() {
    var compositeDisposable: CompositeDisposable? = CompositeDisposable()
    var installPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusbarHelper.setStatusBarColor(this, Color.TRANSPARENT, true)
    }

    open fun addDispose(d: Disposable?) {
        if (d != null) {
            compositeDisposable?.add(d)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        compositeDisposable?.dispose()
        // With the container null, later addDispose calls do nothing with what they are given.
        compositeDisposable = null
    }
}
