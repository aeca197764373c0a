/*
 * Logs a fixed success line; the Boolean result it receives is not checked.
 */
package com.raldato.plan.vm

import com.effective.android.base.util.LogUtils

object SendMsgSuccessHandler : (Boolean) -> Unit {
    override fun invoke(sent: Boolean) {
        LogUtils.d("PlanDetailVM", "sendMsg: 发送成功")

    }


}
