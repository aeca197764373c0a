/*
 * Generic RecyclerView adapter that holds the item list and an item click listener. Subclasses
 * give a layout resource and a holder class for each view type. onCreateViewHolder inflates the
 * layout and builds the holder by reflection. It then attaches the row click, gives the holder its
 * adapter and calls onCreate, in that order, before returning the holder.
 */
package com.raldato.plan.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.ui.viewholder.BaseViewHolder
import kotlin.reflect.KClass

abstract class BaseAdapter<VH: BaseViewHolder<T>, T> : RecyclerView.Adapter<BaseViewHolder<T>>() {
    // Fields plus get/set functions: callers use both forms.
    @JvmField
    var dataList : MutableList<T> = ArrayList()
    @JvmField
    var clickListener : OnItemClickListener<T>? = null

    fun getDataList(): MutableList<T> = dataList

    /**
     * The list is copied, so later changes to the caller's list do not reach the adapter.
     */
    fun setDataList(list: List<T>) {
        dataList = list.toMutableList()
    }

    fun setClickListener(listener: OnItemClickListener<T>?) {
        clickListener = listener
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        holder.bindData(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val kClass = createViewHolder(viewType)
        // Build the holder through its single-argument (View) constructor
        val constructor =
            kClass.constructors.find { it.parameters.size == 1 }
        if (constructor != null) {
            val layoutId = getViewHolderLayoutRes(viewType);
            val itemView: View =
                LayoutInflater.from(parent.context).inflate(layoutId, parent, false);
            val viewHolder = constructor.call(itemView)
            // The position is read when the tap happens, so the reported item follows moves;
            // NO_POSITION is skipped while the holder has no position.
            itemView.setOnClickListener { val position = viewHolder.adapterPosition; if (position != RecyclerView.NO_POSITION) clickListener?.click(position, dataList[position]) }
            viewHolder.adapter = this
            viewHolder.onCreate()
            return viewHolder
        }
        // With no one-parameter constructor, the holder comes from its no-argument constructor and
        // gets no inflated view, adapter reference or onCreate call.
        return kClass.java.newInstance()

    }

    abstract fun getViewHolderLayoutRes(viewType: Int) :Int

    abstract fun createViewHolder(viewType: Int) : KClass<out VH>

    interface OnItemClickListener<T>{
        fun click(position: Int, data : T)
    }

}
