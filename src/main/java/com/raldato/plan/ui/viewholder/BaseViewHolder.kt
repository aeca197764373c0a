/*
 * Generic RecyclerView holder base that carries an adapter reference and offers empty onCreate and
 * bindData hooks for subclasses to override.
 */
package com.raldato.plan.ui.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.ui.adapter.BaseAdapter

open class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var adapter : BaseAdapter<out BaseViewHolder<T>, T>? = null

    open fun onCreate() {

    }

    open fun bindData(data : T) {

    }

}
