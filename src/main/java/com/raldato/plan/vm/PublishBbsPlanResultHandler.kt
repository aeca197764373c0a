/*
 * Handles the publish result on the given activity: shows the post dialog on success, otherwise a
 * toast with the server error.
 */
package com.raldato.plan.vm

import com.raldato.plan.ui.dialog.PostBbsDialog
import com.effective.android.base.activity.BaseActivity
import com.effective.android.base.toast.ToastUtils
import com.effective.android.service.net.BaseResult

internal class PublishBbsPlanResultHandler(
    private val activity: BaseActivity
) : (BaseResult<Any>) -> Unit {

    override fun invoke(result: BaseResult<Any>) {
        if (result.isSuccess) {
            PostBbsDialog().show(activity.supportFragmentManager, "PostBbsDialog")
        } else {
            // Falls back to the error code as text when no error message is present.
            ToastUtils.show(activity, result.errorMsg ?: "${result.errorCode}")
        }
    }
}
