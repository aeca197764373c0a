/*
 * Bottom sheet that only inflates the common alert layout; its view setup does nothing.
 */
package com.raldato.plan.ui.dialog

import com.effective.android.base.view.dialog.AbsSheetDialogFragment
import com.raldato.plan.R

class TestSheetDialog : AbsSheetDialogFragment() {

    override fun initView() {

    }

    override fun layout(): Int {
        return R.layout.dialog_common_alert_layout
    }
}
