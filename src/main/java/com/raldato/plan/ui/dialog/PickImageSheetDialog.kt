/*
 * Bottom sheet offering camera, photo or cancel. Each button dismisses the sheet first and then
 * runs its callback. The caller sets fromCamera and fromPhoto before showing the sheet, and a
 * callback left null makes its button only close the sheet.
 */
package com.raldato.plan.ui.dialog

import com.effective.android.base.view.dialog.AbsSheetDialogFragment
import android.widget.TextView
import com.raldato.plan.R

class PickImageSheetDialog : AbsSheetDialogFragment() {

    var fromCamera: (() -> Unit)? = null
    var fromPhoto: (() -> Unit)? = null

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tv_camera).setOnClickListener {
            dismissAllowingStateLoss()
            fromCamera?.invoke()
        }

        requireView().findViewById<TextView>(R.id.tv_photo).setOnClickListener {
            dismissAllowingStateLoss()
            fromPhoto?.invoke()
        }
    }

    override fun layout(): Int {
        return R.layout.dialog_pick_image_layout
    }
}
