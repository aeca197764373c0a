/*
 * A list entry of type FunIntroduction, with category id 0, order 0 and a span of 1.
 */
package com.raldato.plan.ui.adapter

class FunIntroductionItem(): IDataItem {
    override fun type(): ItemType {
        return ItemType.FunIntroduction
    }

    override fun categoryId(): Int {
        return 0;
    }

    override fun getOrder(): Float {
        return 0f
    }

    override fun getSpanSize(): Int {
        return 1
    }
}
