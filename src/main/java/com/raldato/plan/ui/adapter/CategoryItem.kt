/*
 * Wraps a PlanCategory as a full-width list entry, with a span of 3, typed Category, ordered 0,
 * keyed by the category id.
 */
package com.raldato.plan.ui.adapter

import com.raldato.plan.data.bean.PlanCategory

class CategoryItem(
    val category: PlanCategory
): IDataItem {

    override fun type(): ItemType {
        return ItemType.Category
    }

    override fun categoryId(): Int {
        return category.id
    }

    override fun getOrder(): Float {
        return 0f
    }

    override fun getSpanSize(): Int {
        return 3
    }
}
