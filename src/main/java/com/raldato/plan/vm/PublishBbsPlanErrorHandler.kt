/*
 * Error callback for publishing a plan: prints the stack trace and shows a fixed localized failure
 * toast on the given activity.
 */
package com.raldato.plan.vm

import com.raldato.plan.R
import com.effective.android.base.activity.BaseActivity
import com.effective.android.base.toast.ToastUtils

internal class PublishBbsPlanErrorHandler(
    private val activity: BaseActivity
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        it.printStackTrace()
        ToastUtils.show(activity, activity.getString(R.string.publish_plan_fail))
    }
}
