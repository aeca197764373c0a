package com.raldato.plan.ui.viewholder

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.Record

/**
 * Loads the user's record of the plan from the given day on (null when there is none, which
 * RxCreator turns into onError).
 */
internal class LoadPlanRecordState(private val uid: String, private val planId: String, private val today: Long) : () -> Record? {
    override fun invoke(): Record? {
        return Repository.get().loadRecord(uid, planId, today)
    }
}
