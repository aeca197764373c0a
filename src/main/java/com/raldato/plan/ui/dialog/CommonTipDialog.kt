/*
 * Centred tip dialog that fills in an icon, a title and a body from the resource ids it is given,
 * and closes when OK is tapped.
 */
package com.raldato.plan.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.raldato.plan.R
import kotlinx.android.synthetic.main.dialog_common_tip_layout.*

class CommonTipDialog(context: Context, val iconRes: Int, val titleRes: Int, val contentRes: Int) : AbsDialog(context) {

    override fun layout(): Int = R.layout.dialog_common_tip_layout

    override fun initView() {
        window?.let {
            it.setGravity(Gravity.CENTER)
            it.attributes?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // getText keeps any styling in the string resources; every id must exist, or the lookup
        // throws.
        tv_tip_title.text = context.getText(titleRes)
        tv_tip_content.text = context.getText(contentRes)
        iv_tip_icon.setImageResource(iconRes)

        tv_ok.setOnClickListener {
            dismiss()
        }
    }

}
