/*
 * Success callback for deleting a comment: on true it removes the comment from the record in
 * place, then clones the record with updateTime raised by one and either stores or posts it,
 * logging the result in every case.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordComment
import com.effective.android.base.util.LogUtils

/**
 * 删除评论成功
 */
internal class DeleteCommentResultHandler(private val record: Record, private val comment: RecordComment, private val vm: PlanDetailVM) : (Boolean) -> Unit {

    override fun invoke(it: Boolean) {
        if (it) {
            // 刷新界面的评论
            record.ping?.remove(comment)
            val newRecord = record.clone()
            newRecord.updateTime += 1
            // Non-paged mode only writes to the repository, with no LiveData post; paged mode only
            // posts to deleteCommentLd.
            if (!vm.isPlanRecordByPage) {
                Repository.get().insertRecord(newRecord)
            } else {
                vm.deleteCommentLd.postValue(newRecord)
            }
        }
        LogUtils.d("PlanDetailVM", "deleteComment: result = $it")
    }
}
