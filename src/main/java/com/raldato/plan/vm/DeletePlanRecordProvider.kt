/*
 * Supplier that returns the record it was constructed with, on every call.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.bean.Record

/**
 * 提供待删除的计划记录
 */
internal class DeletePlanRecordProvider(private val record: Record) : () -> Record {
    override fun invoke(): Record {
        return record
    }
}
