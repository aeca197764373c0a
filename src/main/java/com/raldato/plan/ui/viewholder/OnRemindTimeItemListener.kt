package com.raldato.plan.ui.viewholder

/**
 * Row callbacks are keyed by position; switch reports the new open state.
 */
interface OnRemindTimeItemListener {

    fun delete(pos: Int)

    fun switch(pos: Int,isOpen: Boolean)

}
