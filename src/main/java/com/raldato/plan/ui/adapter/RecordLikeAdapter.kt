/*
 * Shows a record's likes as a row of user avatars. Each row loads its user from UserState off the
 * main thread and draws the avatar on the main thread. The row remembers which like it was last
 * bound to. A load that finishes after the row was rebound to another like is dropped, so the
 * avatar always matches the current like.
 */
package com.raldato.plan.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.data.bean.RecordLike
import com.raldato.plan.data.state.UserState
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.safeSubscribeBy

/**
 * setData does not notify the adapter, so callers must refresh the view themselves after setting
 * data.
 */
class RecordLikeAdapter(val context: Context) : RecyclerView.Adapter<RecordLikeAdapter.LikeVH>() {

    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    private var data: MutableList<RecordLike> = mutableListOf()

    override fun getItemCount() = data.size

    fun setData(list: List<RecordLike>?) {
        data.clear()
        list?.let { data.addAll(it) }
    }

    override fun onBindViewHolder(holder: LikeVH, position: Int) {
        holder.bindData(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LikeVH {
        val root = inflater.inflate(R.layout.item_record_like_layout, parent, false)
        return LikeVH(root)
    }

    /**
     * Not inner, since it needs nothing from the adapter.
     */
    class LikeVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Compared by identity in onNext to tell whether this load still belongs to the current
         * binding.
         */
        private var boundLike: RecordLike? = null

        fun bindData(like: RecordLike) {
            boundLike = like
            // The subscription is not kept, so earlier loads keep running after a rebind; the
            // boundLike check stops them from drawing. like.uid!! throws on a like without uid.
            UserState.loadUser(like.uid!!)
                    .compose(RxSchedulers.flowableIoToMain())
                    .safeSubscribeBy(
                            onError = {
                                it.printStackTrace()
                            },
                            onNext = {
                                if (boundLike !== like) return@safeSubscribeBy
                                ImageLoadUtils.loadImage(itemView.findViewById<ImageView>(R.id.iv_user), it?.avatar)
                            }
                    )
        }

    }

}
