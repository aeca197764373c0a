/*
 * Binds one row of the full plan list: its title, asset icon and background, check-in day count,
 * and click handlers for opening, deleting and editing the plan. Statistics and the delete
 * callback come from the owning adapter only when it is a PlanAllAdapter, while the row click goes
 * through the base adapter's clickListener. The plan type then chooses the tag icon and whether
 * edit is shown. For group plans the tag image is loaded asynchronously from Repository and
 * tracked in a single disposable, so a recycled row drops its earlier load.
 */
package com.raldato.plan.ui.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.activity.CreatePlanActivity
import com.raldato.plan.ui.adapter.PlanAllAdapter
import com.raldato.plan.utils.PlanUtils
import com.effective.android.base.rxjava.RxSchedulers
import io.reactivex.disposables.Disposable

open class PlanAllViewHolder(itemView: View) : BaseViewHolder<PlanAndExt>(itemView) {

    /**
     * Holds the current group-tag load. It is disposed on rebind and before each new load, so at
     * most one load per holder stays live.
     */
    private var groupTagDisposable: Disposable? = null


    @SuppressLint("CheckResult")
    fun loadGroupTag(groupId: String) {
        groupTagDisposable?.dispose()
        // The flowable is composed with flowableIoToMain before the ImageView is touched. A null
        // group leaves the tag image unchanged, and errors are only printed.
        groupTagDisposable = Repository.get().loadGroupById(groupId).compose(RxSchedulers.flowableIoToMain()).subscribe({
            if(it != null) {
                ImageLoadUtils.circle(itemView.findViewById<ImageView>(R.id.iv_tag), it.icon, R.drawable.ic_more_item_company)
            }
        }, {
            it.printStackTrace()
        })
    }

    override fun bindData(data: PlanAndExt) {
        // Cancels a pending tag load from the row's previous plan, so it cannot overwrite this
        // row's tag after the holder is recycled.
        groupTagDisposable?.dispose()
        itemView.findViewById<TextView>(R.id.tv_title).text = data.title
        val asset = HomeState.assetMap.get(data.assetId?.toInt())
        ImageLoadUtils.loadImage(itemView.findViewById(R.id.iv_icon), asset?.url)
        val background = HomeState.get().getAssetBackground(asset)
        val drawable = PlanUtils.getDrawable(background?.background)
        itemView.findViewById<RelativeLayout>(R.id.content).background = drawable
        // If there is no PlanAllAdapter, no statistics entry, or a null checkInNum, the day count
        // falls back to 0.
        val statistics = (adapter as? PlanAllAdapter)?.getStatistics(data.planId)
        itemView.findViewById<TextView>(R.id.tv_day).text =
            itemView.context.getString(R.string.persist_for_d_days, statistics?.checkInNum?:0)
        itemView.findViewById<RelativeLayout>(R.id.content).setOnClickListener {
            // adapterPosition is read when the click happens, not at bind time, so it reflects any
            // moves since the row was bound.
            adapter?.clickListener?.click(adapterPosition, data)
        }
        itemView.findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            (adapter as? PlanAllAdapter)?.deletePlanClick?.invoke(data)
        }

        itemView.findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            // Edit opens CreatePlanActivity directly with this plan and does not go through the
            // adapter.
            CreatePlanActivity.startEdit(itemView.context, data)
        }


        // Each branch sets tv_edit and iv_tag visibility explicitly because holders are reused. A
        // type outside these four changes neither view.
        when(data.type) {
            // personal plan
            PlanUtils.TYPE_PERSONAL -> {
                itemView.findViewById<ImageView>(R.id.iv_tag).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
            }
            // couple plan
            PlanUtils.TYPE_SUPERVISE -> {
                itemView.findViewById<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_lover)
                itemView.findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
            }
            // shared plan, editable only by its creator
            PlanUtils.TYPE_SHARED -> {
                itemView.findViewById<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_plan_type_share)
                // Compares the signed-in account uid with the plan's creator id.
                if(Sdks.account.uid == data.creatorId) {
                    itemView.findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
                }
            }
            // group plan, editable only by a group manager
            PlanUtils.TYPE_COMPANY -> {
                // A null groupOrgId is looked up as an empty string; missing group info or a null
                // isManager counts as not admin.
                val group = UserState.getUserGroupInfo(data.groupOrgId?:"")
                val isAdmin = group?.isManager?:false
                itemView.findViewById<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                // Unlike the other tagged branches, no image is set here synchronously; the tag
                // image appears when loadGroupTag delivers a group.
                loadGroupTag(data.groupOrgId!!)
                itemView.findViewById<TextView>(R.id.tv_edit).visibility = if(isAdmin) View.VISIBLE else View.GONE
            }
        }

    }

}
