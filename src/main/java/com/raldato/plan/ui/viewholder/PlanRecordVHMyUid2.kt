package com.raldato.plan.ui.viewholder

import com.raldato.plan.Sdks

/**
 * Gives the signed-in account's uid, read again on each call.
 */
internal object PlanRecordVHMyUid2 : () -> String{
    override fun invoke(): String {
        return Sdks.account.uid
    }
}
