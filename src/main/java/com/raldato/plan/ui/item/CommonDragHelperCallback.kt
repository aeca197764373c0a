/*
 * Provides a drag-only ItemTouchHelper callback that reorders a caller-supplied list in place and
 * reports every element's new index. getMovementFlags allows drag in all four directions unless
 * the ViewHolder implements ItemTouchViewHolder and refuses. onMove shifts the dragged element
 * with adjacent swaps, tells the adapter, then rebuilds the element-to-index map handed to
 * dragMoveListener. dataList must be the list the adapter shows and must be mutable at runtime,
 * because Collections.swap writes through it.
 */
package com.raldato.plan.ui.item

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

class CommonDragHelperCallback<T>(
    val adapter: RecyclerView.Adapter<*>,
    val dataList: List<T>,
) : ItemTouchHelper.Callback() {


    //实现这个接口的 ViewHolder 可以通过 canDrag() 决定是否可拖拽；
    //不实现这个接口的 ViewHolder 默认可以拖拽；
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Holders that do not implement ItemTouchViewHolder are treated as draggable.
        val canDrag = (viewHolder as? ItemTouchViewHolder)?.canDrag() ?: true
        return if (canDrag) {
            ItemTouchHelper.Callback.makeMovementFlags(
                ItemTouchHelper.DOWN or ItemTouchHelper.UP or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                0
            )
        } else {
            ItemTouchHelper.Callback.makeMovementFlags(0, 0)
        }
    }


    //不允许拖拽到该位置及其之前（例如 header 所在位置）；
    var stickyPosition: Int? = null

    /** 仅支持拖拽，禁用滑动 */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    var dragMoveListener: ((Map<T, Int>) -> Unit)? = null

    private val dataPositionMap = mutableMapOf<T, Int>()

    //当用户拖拽某个 item 时，会自动调用这个回调；
    //在调用这个方法的时候，需要把拖拽前的的 position 和 拖拽后的 position 交换；
    //并告诉 adapter ，position 已经被交换了；
    override fun onMove(parent: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
        // 得到当拖拽的 viewHolder 的 Position
        val fromPosition = from.bindingAdapterPosition
        // 拿到当前拖拽到的 item 的 viewHolder
        val toPosition = to.bindingAdapterPosition

        // Refuses any target at or above stickyPosition, leaving the list unchanged; with
        // stickyPosition 0, a drop onto index 0 is rejected.
        if (stickyPosition != null && toPosition <= stickyPosition!!) { //拖住header不让移动
            return false
        }

        // Adjacent swaps keep the other items in order: moving from 1 to 4 swaps (1,2), (2,3),
        // (3,4), so the old items 2 to 4 each move up one.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(dataList, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(dataList, i, i - 1)
            }
        }
        adapter.notifyItemMoved(fromPosition, toPosition)
        dragMoveListener?.apply {
            // The same map instance is cleared and refilled on every move, so a listener that
            // keeps it sees later changes; equal elements collapse to the last index.
            dataPositionMap.clear()
            dataList.forEachIndexed{index, element ->
                dataPositionMap[element] = index
            }
            this.invoke(dataPositionMap)
        }
        return true
    }

}
