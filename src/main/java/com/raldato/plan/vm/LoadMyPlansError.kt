/*
 * Error callback that posts a KickLoginEvent on the event bus when the message exactly matches the
 * kick-login text, and otherwise prints the stack trace; the message is logged in both cases.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.event.KickLoginEvent
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.util.LogUtils

internal object LoadMyPlansError : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        // A null message compares unequal here, so it takes the stack-trace branch.
        if (t.message.equals("kick login(errorCode=101)")) {
            //踢线处理
            EventbusUtils.post(KickLoginEvent())
        } else {
            t.printStackTrace()
        }
        LogUtils.d("PlanFragmentVM", "loadMyPlans: 加载我的计划-拿红点消息失败 message=${t.message}")
    }
}
