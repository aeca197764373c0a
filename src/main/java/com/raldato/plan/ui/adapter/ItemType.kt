package com.raldato.plan.ui.adapter

/**
 * Row kinds of the today list; value is the RecyclerView view type.
 */
enum class ItemType(val value: Int) {
    Plan(0),
    Category(1),
    FunIntroduction(2),
    Placeholder(3)
}
