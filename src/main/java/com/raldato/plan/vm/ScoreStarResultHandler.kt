/*
 * Applies a star-score response: on success it updates the record's supervise score, posts the
 * total to the view model and stores an updated clone of the record.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordSuperviseScore
import com.effective.android.base.util.LogUtils
import com.effective.android.service.net.BaseResult
import com.google.gson.JsonObject

internal class ScoreStarResultHandler(
    private val record: Record,
    private val vm: PlanDetailVM
) : (BaseResult<JsonObject>) -> Unit {

    override fun invoke(result: BaseResult<JsonObject>) {
        if (result.isSuccess) {
            // A missing data object or missing key yields null here instead of throwing.
            val total = result.data?.get("total")?.asInt
            val grade = result.data?.get("star")?.asInt
            val superviseChange = result.data?.get("supervise_change")?.asInt
            // The score changes only when a star value came back; the total is posted either way,
            // even if null.
            if (grade != null) {
                val score = RecordSuperviseScore(true, 10, grade)
                record.updateSuperviseScore(score)
            }
            vm.scoreStar.postValue(total)
            // The clone is saved with updateTime raised by one, e.g. 100 becomes 101.
            val copy = record.clone()
            copy.updateTime++
            Repository.get().insertRecord(copy)
        }
        // Logs the whole result for both success and failure.
        LogUtils.d("PlanDetailVM", "scoreStar: result = $result")
    }
}
