/*
 * Provides a drag-only callback for a BaseAdapter that reorders its dataList and gives the moved
 * plan a new operationOrder derived from its neighbours. getMovementFlags picks the allowed
 * directions, and onMove swaps the item into place and notifies the adapter. onMove then reads the
 * neighbours' orders through getPreOrderValue and getNextOrderValue, which both rely on getOrder,
 * writes the result into the item's PlanExt and passes the moved item to dragMoveListener.
 */
package com.raldato.plan.ui.item

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.PlanExt
import com.raldato.plan.ui.adapter.BaseAdapter
import com.raldato.plan.ui.viewholder.BaseViewHolder
import com.raldato.plan.ui.viewholder.PlanOrganizationViewHolder.PlanGroupWrapData
import java.util.Collections

class ItemTouchHelperCallback<T>(
    val itemAdapter: BaseAdapter<out BaseViewHolder<T>, T>,
    val dragMoveListener: OnDragMoveListener<T>?,
    val supportHorizontal: Boolean,
    val supportVertical: Boolean
) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Only the combination of horizontal off and vertical on limits dragging to up and down;
        // every other combination, including both off, allows all four directions.
        val dragFlags = if (!supportHorizontal and supportVertical) {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
        } else {
            ItemTouchHelper.DOWN or ItemTouchHelper.UP or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        }

        // 不支持侧滑
        val swipeFlags = 0
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    /**
     * Items that are neither plans nor groups, and groups without planInfo, count as 0, which
     * onMove treats as having no neighbour there.
     */
    fun getOrder(data: T): Float {
        return if (data is PlanAndExt) {
            data.orderValue
        } else if (data is PlanGroupWrapData) {
            data.planInfo?.orderValue ?: 0f
        } else {
            0f
        }

    }

    /**
     * Returns 0 at the first position because it has no predecessor.
     */
    fun getPreOrderValue(pos: Int): Float {
        return if (pos - 1 > -1) {
            getOrder(itemAdapter.dataList[pos - 1])
        } else {
            0f
        }
    }

    /**
     * Returns 0 at the last position because it has no successor.
     */
    fun getNextOrderValue(pos: Int): Float {
        return if (pos + 1 < itemAdapter.dataList.size) {
            getOrder(itemAdapter.dataList[pos + 1])
        } else {
            0f
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // 侧滑删除不需要进行处理
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // 得到当拖拽的viewHolder的Position
        val fromPosition = viewHolder.adapterPosition
        // 拿到当前拖拽到的item的viewHolder
        val toPosition = target.adapterPosition
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(itemAdapter.dataList, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(itemAdapter.dataList, i, i - 1)
            }
        }
        itemAdapter.notifyItemMoved(fromPosition, toPosition)
        // After the swaps, the dragged item sits at toPosition.
        val currentData = when (val item = itemAdapter.dataList[toPosition]) {
            is PlanGroupWrapData -> item.planInfo
            is PlanAndExt -> item
            else -> null
        }
        currentData?.let {
            val preOrder = getPreOrderValue(toPosition)
            val nextOrder = getNextOrderValue(toPosition)
            // Creates a PlanExt linked by planId, so operationOrder has somewhere to be stored.
            if (it.ext == null) {
                it.ext = PlanExt().apply {
                    extPlanId = it.planId
                }
            }
            //插在中间
            if (preOrder > 0 && nextOrder > 0) {
                it.ext?.operationOrder = (preOrder + nextOrder) / 2
            } else if (preOrder <= 0) {
                //插在首位
                it.ext?.operationOrder = nextOrder * 2
            } else if (nextOrder <= 0) {
                it.ext?.operationOrder = preOrder / 2
            }
        }

        // Bounds check before the listener receives the moved item.
        if (toPosition in 0 until itemAdapter.dataList.size) {
            dragMoveListener?.drag(itemAdapter.dataList[toPosition])
        }
        return true
    }

    interface OnDragMoveListener<T> {
        fun drag(data: T)
    }
}
