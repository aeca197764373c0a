/*
 * Base for fragments whose view is a single layout: subclasses name it through getLayoutRes,
 * onCreateView inflates it, and getShareViewModel takes ViewModels from the host activity's store.
 */
package com.effective.android.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

abstract class BaseFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutRes(), container, false)
    }

    /**
     * A ViewModel shared with the host activity and its other fragments.
     */
    fun <T : ViewModel> getShareViewModel(clz: Class<T>): T {
        return ViewModelProviders.of(requireActivity()).get(clz)
    }

    @LayoutRes
    abstract fun getLayoutRes(): Int
}
