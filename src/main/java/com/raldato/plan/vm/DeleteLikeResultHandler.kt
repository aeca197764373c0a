/*
 * Success callback for removing a like: on true it drops the like from the record's zan list,
 * clones the record with updateTime raised by one, stores it unless records are loaded by page,
 * and posts it to deleteLikeLd.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordLike
import com.effective.android.base.util.LogUtils

/**
 * 删除点赞成功
 */
internal class DeleteLikeResultHandler(private val record: Record, private val like: RecordLike, private val vm: PlanDetailVM) : (Boolean) -> Unit {

    override fun invoke(it: Boolean) {
        if (it) {
            // 刷新界面的点赞
            record.zan?.remove(like)
            val newRecord = record.clone()
            newRecord.updateTime += 1
            if (!vm.isPlanRecordByPage) {
                Repository.get().insertRecord(newRecord)
            }
            // This post happens in both modes, so observers receive the updated record even when
            // nothing is stored.
            vm.deleteLikeLd.postValue(newRecord)
        }
        LogUtils.d("PlanDetailVM", "deleteLike: $it")
    }
}
