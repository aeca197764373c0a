package com.effective.android.base.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

/**
 * A DialogFragment whose content is layout(); initView() runs once the view exists.
 */
abstract class AbsDialogFragment : DialogFragment() {

    /**
     * Set by a subclass's no-argument constructor, which only the fragment manager calls, when it
     * re-creates the dialog after a rotation or a restore. What the dialog was handed is gone then,
     * so it closes at once, without a view.
     */
    protected var recreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (recreated) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if (recreated) null else inflater.inflate(layout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    @LayoutRes
    abstract fun layout(): Int

    abstract fun initView()
}
