/*
 * Adds a ViewModel to BaseActivity, fetched by the class that getViewModel() returns.
 */
package com.effective.android.base.activity

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

abstract class BaseVmActivity<VM : ViewModel> : BaseActivity() {
    lateinit var viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        // Subclass code touching viewModel must run after this super call.
        super.onCreate(savedInstanceState)

        //利用ViewModelProviders来生成对应Activity的ViewModel
        viewModel = ViewModelProviders.of(this).get(getViewModel())
    }

    abstract fun getViewModel(): Class<VM>
}
