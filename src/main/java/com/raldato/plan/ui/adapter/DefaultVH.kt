/*
 * A placeholder holder that hides its row when bound and reports it as not draggable.
 */
package com.raldato.plan.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.ui.item.ItemTouchViewHolder

class DefaultVH(view: View) : RecyclerView.ViewHolder(view), ItemTouchViewHolder {

    fun bindData(){
        itemView.visibility = View.GONE
    }

    override fun canDrag(): Boolean {
        return false
    }
}
