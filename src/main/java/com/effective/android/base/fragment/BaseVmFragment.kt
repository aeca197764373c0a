package com.effective.android.base.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

/**
 * Subclasses name their ViewModel class by overriding either getViewModel() or
 * getViewModelClass() (one of the two must be overridden).
 */
abstract class BaseVmFragment<VM : ViewModel> : BaseFragment() {

    /**
     * Set in onCreate unless a subclass has set it earlier.
     */
    lateinit var viewModel: VM

    val viewModelIsInit: Boolean
        get() = this::viewModel.isInitialized

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!viewModelIsInit) {
            viewModel = ViewModelProviders.of(this).get(getViewModelClass())
        }
    }

    open fun getViewModel(): Class<VM> = getViewModelClass()

    open fun getViewModelClass(): Class<VM> = getViewModel()
}
