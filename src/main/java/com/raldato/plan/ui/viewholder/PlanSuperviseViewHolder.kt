/*
 * Item view holder that shows a user header and a grid of PlanInfo items. The constructor wires
 * the inner adapter, its click forwarding and drag support once. bindData then swaps the list and
 * starts an async user load, keeping its cancel handle in cancelUserLoad. Each rebind disposes the
 * previous load first, so a late result never writes another item's user into this row.
 */
package com.raldato.plan.ui.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.adapter.BaseAdapter
import com.raldato.plan.ui.adapter.PlanSuperviseAdapter
import com.raldato.plan.ui.adapter.PlanTodayItemAdapter
import com.raldato.plan.ui.item.ItemTouchHelperCallback
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxSchedulers

class PlanSuperviseViewHolder(itemView: View) : BaseViewHolder<PlanSuperviseAdapter.PlanSuperviseItem>(itemView) {

    private val itemAdapter: PlanTodayItemAdapter
    /**
     * Disposes the pending user subscription; it is null when the last bind started no load.
     */
    private var cancelUserLoad: (() -> Unit)? = null

    init {
        itemView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // Toggles the inner list between VISIBLE and GONE on each tap.
            itemView.findViewById<RecyclerView>(R.id.rv_item_plan_today).visibility = if (itemView.findViewById<RecyclerView>(R.id.rv_item_plan_today).visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        itemAdapter = PlanTodayItemAdapter()
        itemView.findViewById<RecyclerView>(R.id.rv_item_plan_today).apply {
            adapter = itemAdapter
            layoutManager = GridLayoutManager(context, 3)
        }

        itemAdapter.setClickListener(object : BaseAdapter.OnItemClickListener<PlanInfo> {
            override fun click(position: Int, data: PlanInfo) {
                // Inner clicks are passed to the outer adapter's innerClickListener, but only when
                // the holder's adapter is a PlanSuperviseAdapter.
                if (adapter is PlanSuperviseAdapter) {
                    (adapter as PlanSuperviseAdapter).innerClickListener?.click(position, data)
                }
            }
        })

        ItemTouchHelper(ItemTouchHelperCallback(itemAdapter, object : ItemTouchHelperCallback.OnDragMoveListener<PlanInfo> {
            override fun drag(data: PlanInfo) {}
        }, true, true)).attachToRecyclerView(itemView.findViewById(R.id.rv_item_plan_today))
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun bindData(data: PlanSuperviseAdapter.PlanSuperviseItem) {
        super.bindData(data)
        cancelUserLoad?.invoke()
        cancelUserLoad = null

        // data.data must be non-null; a null list throws here.
        itemAdapter.setDataList(data.data!!)
        itemAdapter.notifyDataSetChanged()

        // An empty title means there is no user to load, so the avatar is hidden and a fixed label
        // is shown instead.
        if (data.title.isEmpty()) {
            itemView.findViewById<ImageView>(R.id.iv_user).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_user).text = "别人"
        } else {
            itemView.findViewById<ImageView>(R.id.iv_user).visibility = View.VISIBLE
            // The title is passed as the user id. Loading runs on IO and bindUser runs on the main
            // thread; errors are only printed.
            val userLoad = UserState.loadUser(data.title)
                    .compose(RxSchedulers.flowableIoToMain())
                    .subscribe({ bindUser(it) }, { it.printStackTrace() })
            cancelUserLoad = { userLoad.dispose() }
        }
    }

    private fun bindUser(user: UserInfo) {
        itemView.findViewById<ImageView>(R.id.iv_user).visibility = View.VISIBLE
        // The signed-in account sees the R.string._i text in place of its own nickname.
        if (user.userId == Sdks.account.uid) {
            itemView.findViewById<TextView>(R.id.tv_user).text = ContextProvider.getGlobalApplication().getString(R.string._i)
        } else {
            itemView.findViewById<TextView>(R.id.tv_user).text = user.nickname
        }
        itemView.findViewById<ImageView>(R.id.iv_user).let {
            ImageLoadUtils.circle(it, user.avatar)
        }
    }


}
