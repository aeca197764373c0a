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
                return if (o2 == null) 0 else 1
            }
            if (o2 == null) {
                return -1
            }
            // Sorts by getOrder, highest first, with nulls last. Equal orders compare as 0,
            // so they keep their relative order.
            return o2.getOrder().compareTo(o1.getOrder())
        }

    }
}
