/*
 * A list adapter for plan members that inflates item_plan_member rows and copies the adapter's
 * groupId and planId into each view holder as it is created. Each row's data pairs a user with a
 * mutable type flag: info, unselected or selected. The click callback and groupId are JVM fields
 * with explicit setters for Java callers.
 */
package com.raldato.plan.ui.adapter

import android.view.View
import android.view.ViewGroup

import com.raldato.plan.R
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.ui.viewholder.PlanMemberViewHolder

import kotlin.reflect.KClass

class PlanMemberAdapter : BaseAdapter<PlanMemberViewHolder, PlanMemberAdapter.PlanMemberData>() {
    @JvmField
    var itemClick: ((view: View, position: Int, data: PlanMemberData) -> Unit)? = null
    fun setItemClick(v: ((view: View, position: Int, data: PlanMemberData) -> Unit)?) { itemClick = v }
    var planId: String? = null
    @JvmField
    var groupId: String? = null
    fun setGroupId(v: String?) { groupId = v }
    val clockUidSet = mutableSetOf<String>()
    override fun createViewHolder(viewType: Int): KClass<PlanMemberViewHolder> =
        PlanMemberViewHolder::class

    override fun getViewHolderLayoutRes(viewType: Int): Int {
        return R.layout.item_plan_member
    }

    /**
     * The ids are copied only at creation time, so set planId and groupId before the list builds
     * its holders. Later changes never reach holders that already exist.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanMemberViewHolder {
        return super.onCreateViewHolder(parent, viewType).apply {
            groupId = this@PlanMemberAdapter.groupId
            planId = this@PlanMemberAdapter.planId
        }
    }

    class PlanMemberData(var type: Int, val user: UserInfo) {
        companion object {
            const val TYPE_INFO = 0
            const val TYPE_UNSELECT = 1
            const val TYPE_SELECT = 2
        }
    }

}
