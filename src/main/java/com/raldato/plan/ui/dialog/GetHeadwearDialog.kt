/*
 * Centered dialog fragment for a headwear item, with a button that closes it and one that opens
 * HeadwearActivity while leaving the dialog shown.
 */
package com.raldato.plan.ui.dialog

import android.view.Gravity
import android.widget.TextView

import com.raldato.plan.R
import com.raldato.plan.ui.activity.HeadwearActivity
import com.effective.android.base.view.dialog.AbsDialogFragment

/**
 * 作用：获取头饰
 */
class GetHeadwearDialog:AbsDialogFragment() {
    override fun layout(): Int {
        return R.layout.dialog_get_headwear_layout
    }

    override fun initView() {
        view!!.findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view!!.findViewById<TextView>(R.id.tv_to_wear).setOnClickListener {
            HeadwearActivity.start(context)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, once the dialog window exists; the transparent background lets the
        // layout's own shape show.
        dialog?.window?.let {
            it.setGravity(Gravity.CENTER)
            it.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }
}
