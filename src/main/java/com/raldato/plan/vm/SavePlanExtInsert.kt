/*
 * Action that writes the PlanExt given at construction through the Repository each time it runs.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanExt

internal class SavePlanExtInsert(private val ext: PlanExt) : () -> Unit {
    override fun invoke() {
        Repository.get().insertPlanExt(ext)
    }
}
