/*
 * Success callback for uploading an edited plan; it only logs the returned BaseResult at info
 * level.
 */
package com.raldato.plan.vm

import com.effective.android.base.util.LogUtils
import com.effective.android.service.net.BaseResult

/**
 * 编辑计划上传成功
 */
internal object EditPlanUploadResultHandler : (BaseResult<Any>) -> Unit {
    override fun invoke(it: BaseResult<Any>) {
        LogUtils.i("PlanFragmentVM", " editPlanUpload: success:$it")
    }
}
