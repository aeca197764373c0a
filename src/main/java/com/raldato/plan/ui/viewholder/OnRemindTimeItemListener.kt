/*
 * Callbacks by list position: delete a row, or report a change to its open switch.
 */
package com.raldato.plan.ui.viewholder

interface OnRemindTimeItemListener {

    fun delete(pos: Int)

    fun switch_(pos: Int,isOpen: Boolean)

}
