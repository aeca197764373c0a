/*
 * An adapter for organization rows, each backed by a PlanOrganizationItem and its group info. The
 * team click, inner click and inner drag listeners are exposed as JVM fields with setters. update
 * edits one group's title or icon in place and then refreshes the whole list.
 */
package com.raldato.plan.ui.adapter

import com.raldato.plan.R
import com.raldato.plan.data.bean.ImageData
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.team.GroupInfo
import com.raldato.plan.data.bean.team.PlanOrganizationItem
import com.raldato.plan.ui.item.ItemTouchHelperCallback
import com.raldato.plan.ui.viewholder.PlanOrganizationViewHolder

import kotlin.reflect.KClass

open class PlanOrganizationAdapter : BaseAdapter<PlanOrganizationViewHolder, PlanOrganizationItem>() {
    // Fields plus set functions: the fragment sets them in the Java form.
    @JvmField
    var teamClickListener: OnItemClickListener<GroupInfo>? = null
    @JvmField
    var innerClickListener: OnItemClickListener<PlanOrganizationViewHolder.PlanGroupWrapData>? =
        null
    @JvmField
    var innerDragListener: ItemTouchHelperCallback.OnDragMoveListener<PlanAndExt>? = null

    fun setTeamClickListener(l: OnItemClickListener<GroupInfo>?) { teamClickListener = l }
    fun setInnerClickListener(l: OnItemClickListener<PlanOrganizationViewHolder.PlanGroupWrapData>?) { innerClickListener = l }
    fun setInnerDragListener(l: ItemTouchHelperCallback.OnDragMoveListener<PlanAndExt>?) { innerDragListener = l }

    override fun createViewHolder(viewType: Int): KClass<out PlanOrganizationViewHolder> =
        PlanOrganizationViewHolder::class

    override fun getViewHolderLayoutRes(viewType: Int): Int {
        return R.layout.item_plan_organization
    }

    /**
     * There is no notify call here, so the caller must refresh the list after adding.
     */
    fun add(data: PlanOrganizationItem) {
        dataList.add(data)
    }

    /**
     * Like add, this does not notify, so the list keeps showing old rows until it is refreshed.
     */
    fun clear() {
        dataList.clear()
    }

    /**
     * Only the first row with a matching gid is changed. A null name or image leaves that field as
     * it was, and the icon stores only the image's thumbUrl. The full refresh runs even when no
     * row matches.
     */
    fun update(groupId: String, groupName: String?, imageData: ImageData?) {
        for (i in 0 until dataList.size) {
            if (groupId == dataList[i].groupInfo.gid) {
                groupName?.let {
                    dataList[i].groupInfo.title = it
                }
                imageData?.let {
                    dataList[i].groupInfo.icon = it.thumbUrl
                }
                break
            }
        }
        notifyDataSetChanged()
    }
}
