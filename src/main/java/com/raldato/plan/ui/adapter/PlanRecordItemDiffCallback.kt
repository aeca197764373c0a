/*
 * Compares two snapshots of the plan record list for DiffUtil, where a row is either a record or a
 * feed ad. Records match by record id and ads match by ad id. A record row and an ad row never
 * match each other. A matched record keeps its content only when its update time, attributes and
 * position all agree. Ads with the same id always count as unchanged.
 */
package com.raldato.plan.ui.adapter

import androidx.recyclerview.widget.DiffUtil

/**
 * 计划记录列表item Diff回调
 */
internal class PlanRecordItemDiffCallback(
    private val oldList: List<PlanRecordAdapter.PlanRecordListItem>,
    private val newList: List<PlanRecordAdapter.PlanRecordListItem>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    /**
     * Rows of different kinds fall to the else branch and return false, so DiffUtil treats such a
     * row as one removal plus one insertion.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return when {
            oldItem is PlanRecordAdapter.PlanRecordListItem.RecordItem && newItem is PlanRecordAdapter.PlanRecordListItem.RecordItem -> {
                oldItem.record.recordId == newItem.record.recordId
            }
            oldItem is PlanRecordAdapter.PlanRecordListItem.FeedAdItem && newItem is PlanRecordAdapter.PlanRecordListItem.FeedAdItem -> {
                oldItem.ad.id == newItem.ad.id
            }
            else -> false
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return when {
            oldItem is PlanRecordAdapter.PlanRecordListItem.RecordItem && newItem is PlanRecordAdapter.PlanRecordListItem.RecordItem -> {
                // recordPosition is part of the check, so a record whose stored position moves
                // (say from 3 to 2 after an earlier row is removed) is rebound even when its data
                // is unchanged.
                oldItem.record.updateTime == newItem.record.updateTime &&
                        oldItem.record.attributes == newItem.record.attributes &&
                        oldItem.recordPosition == newItem.recordPosition
            }
            oldItem is PlanRecordAdapter.PlanRecordListItem.FeedAdItem && newItem is PlanRecordAdapter.PlanRecordListItem.FeedAdItem -> {
                // Equal ids already make the items the same, so an ad row is never rebound by this
                // callback.
                return oldItem.ad.id == newItem.ad?.id
            }
            else -> false
        }
    }
}
