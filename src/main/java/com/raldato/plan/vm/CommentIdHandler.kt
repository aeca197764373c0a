/*
 * Handles the id returned for a newly posted comment: it builds a local RecordComment from the
 * text, the viewer's uid and the record, appends it to the record's comment list in place, and
 * publishes a clone with a raised updateTime.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordComment

internal class CommentIdHandler(private val text: String, private val vm: PlanDetailVM, private val record: Record, private val parentComment: RecordComment?) : (Long) -> Unit {

    override fun invoke(it: Long) {
        // 刷新界面的评论
        val recordComment = RecordComment()
        recordComment.commentText = text
        recordComment.id = it
        recordComment.uid = vm.uid
        recordComment.cid = record.recordId
        // toUid stays null for a top-level comment that has no parent.
        recordComment.toUid = parentComment?.uid
        if (record.ping == null) {
            record.ping = mutableListOf(recordComment)
        } else {
            record.ping?.add(recordComment)
        }
        // The clone's updateTime is one higher than the original's, so 1000 becomes 1001 and the
        // copy differs from the stored record.
        val newRecord = record.clone()
        newRecord.updateTime += 1
        // The record is stored only when plan records are not loaded by page, but _commentLd
        // receives it in both modes.
        if (!vm.isPlanRecordByPage) {
            Repository.get().insertRecord(newRecord)
        }
        vm._commentLd.postValue(newRecord)
    }
}
