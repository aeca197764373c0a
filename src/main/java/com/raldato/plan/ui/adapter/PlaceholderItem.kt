/*
 * Describes a placeholder list item with order 0, span size 3 and category 0.
 */
package com.raldato.plan.ui.adapter

/**
 * 占位item
 */

class PlaceholderItem : IDataItem {
    override fun type(): ItemType {
        return ItemType.Placeholder
    }

    override fun getOrder(): Float {
        return 0f
    }

    override fun getSpanSize():Int{
        return 3
    }

    override fun categoryId(): Int {
        return 0
    }
}
