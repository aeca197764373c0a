/*
 * Holds the list of remind times behind a RecyclerView, built on BaseAdapter's dataList. delete
 * and switch notify the view of the one row they change. add, addAll and clear leave the refresh
 * to the caller.
 */
package com.raldato.plan.ui.adapter

import com.raldato.plan.R
import com.raldato.plan.data.bean.RemindTime
import com.raldato.plan.ui.viewholder.OnRemindTimeItemListener
import com.raldato.plan.ui.viewholder.RemindTimeViewHolder
import kotlin.reflect.KClass

open class RemindTimeAdapter : BaseAdapter<RemindTimeViewHolder, RemindTime>() {

    fun add(remindTime: RemindTime) {
        dataList.add(remindTime)
    }

    fun addAll(list: List<RemindTime>) {
        dataList.addAll(list)
    }

    fun delete(pos: Int) {
        dataList.removeAt(pos)
        notifyItemRemoved(pos)
    }

    /**
     * pos must be a valid index; the open flag is changed in place and only that row is rebound.
     */
    fun switch(pos: Int, isOpen: Boolean) {
        dataList[pos].open = isOpen
        notifyItemChanged(pos)
    }

    fun clear() {
        dataList.clear()
    }

    var onRemindTimeItemListener: OnRemindTimeItemListener? = null

    /**
     * Returns the holder class instead of an instance, and BaseAdapter builds each holder from it.
     */
    override fun createViewHolder(viewType: Int): KClass<out RemindTimeViewHolder> = RemindTimeViewHolder::class

    override fun getViewHolderLayoutRes(viewType: Int) = R.layout.item_remind_time
}
