package com.raldato.plan.ui.adapter

import java.util.Comparator

interface IDataItem {

    fun type(): ItemType

    fun categoryId(): Int

    fun getOrder(): Float

    fun getSpanSize(): Int

    class IDataItemComparator : Comparator<IDataItem> {
        override fun compare(o1: IDataItem?, o2: IDataItem?): Int {
            if (o1 == null) {
                return 1
            }
            if (o2 == null) {
                return -1
            }
            // Sorts by getOrder, highest first, with nulls last. This never returns 0, so equal
            // orders still get an arbitrary order.
            return if (o1.getOrder() < o2.getOrder()) 1 else -1
        }

    }
}
