/*
 * Tells DiffUtil how two Record lists differ. Rows count as the same item when their recordId
 * matches, and they are redrawn only when updateTime or attributes differ.
 */
package com.raldato.plan.ui.adapter

import androidx.recyclerview.widget.DiffUtil
import com.raldato.plan.data.bean.Record

class RecordDiffCallback(private val oldList: List<Record>, private val newList: List<Record>) : DiffUtil.Callback() {

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Both fields must be equal; a record whose other fields changed with the same updateTime
        // and attributes is not rebound.
        return oldList[oldItemPosition].updateTime == newList[newItemPosition].updateTime
                && oldList[oldItemPosition].attributes == newList[newItemPosition].attributes
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].recordId == newList[newItemPosition].recordId
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }
}
