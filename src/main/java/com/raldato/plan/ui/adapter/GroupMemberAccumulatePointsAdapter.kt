/*
 * Holds a list of group members with their accumulated points and gives each a competition-style
 * rank in list order. Members tied on points share a rank, and the next distinct score skips ahead
 * by the size of the tie. Each mutator copies the current list, changes data in place, then lets
 * DiffUtil compare the copy with the new list by uid and send the changes to the RecyclerView. add
 * and update share lastRank and lastAccumulatePoints, so ranking carries on across calls in the
 * order they are made. The view holder styles rows by position: row 0 and rows after 3 show a
 * numeric rank, and rows 1 to 3 show a medal image.
 */
package com.raldato.plan.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.team.MemberAttributes
import com.raldato.plan.data.bean.team.MemberUserInfo
import com.effective.android.base.ContextProvider
import com.effective.android.base.util.GsonUtils

import kotlinx.android.synthetic.main.item_team_accumulate_point.view.*

/**
 * 分组成员累计积分列表
 */
open class GroupMemberAccumulatePointsAdapter : RecyclerView.Adapter<GroupMemberAccumulatePointsAdapter.TeamMemberPointsViewHolder>() {

    // These hold the rank and points of the last ranked member. add and update read them to
    // continue ranking and rewrite them after each member. While lastRank is 0, the next member is
    // given rank 1.
    var lastRank: Int = 0
    var lastAccumulatePoints: Int = 0
    // Backing list for the rows. Mutators change it in place and compare it against a copy taken
    // first.
    var data: ArrayList<MemberUserInfo> = ArrayList()
    // Fields plus set functions: the screens set them in the Java form.
    @JvmField
    var innerClickListener: BaseAdapter.OnItemClickListener<MemberUserInfo>? = null
    @JvmField
    var innerLongClickListener: BaseAdapter.OnItemClickListener<MemberUserInfo>? = null

    fun setInnerClickListener(l: BaseAdapter.OnItemClickListener<MemberUserInfo>?) { innerClickListener = l }
    fun setInnerLongClickListener(l: BaseAdapter.OnItemClickListener<MemberUserInfo>?) { innerLongClickListener = l }


    // Appends a page of members after ranking them against the tail of data. Null input is ignored
    // and nothing is dispatched.
    fun add(newDataList: List<MemberUserInfo>?) {
        if (newDataList == null) return
        val oldDataList: MutableList<MemberUserInfo> = ArrayList()
        oldDataList.addAll(data)
        if (oldDataList.isNotEmpty()) {
            lastRank = oldDataList[oldDataList.lastIndex].rank
            lastAccumulatePoints = oldDataList[oldDataList.lastIndex].accumulate_points
        }
        // The increment starts at the number of trailing members tied with the last one, and at
        // least 1. Example: an old tail ranked 3, 3 with 50 points gives increment 2. A new member
        // with 50 then gets rank 3 and increment 3, and a following one with 40 gets rank 3+3=6.
        var rankIncrement = maxOf(1, oldDataList.takeLastWhile { it.rank == lastRank && it.accumulate_points == lastAccumulatePoints }.size)
        newDataList.forEachIndexed { _, memberUserInfo ->
            if (lastRank == 0) {
                memberUserInfo.rank = 1
            } else {
                // Ties are judged only against the previous member's points, so ranks follow the
                // order of the incoming list. Nothing here sorts it.
                if (memberUserInfo.accumulate_points == lastAccumulatePoints) {
                    memberUserInfo.rank = lastRank
                    rankIncrement++
                } else {
                    memberUserInfo.rank = lastRank + rankIncrement
                    rankIncrement = 1
                }
            }
            lastAccumulatePoints = memberUserInfo.accumulate_points
            lastRank = memberUserInfo.rank
        }
        data.addAll(newDataList)
        // oldDataList holds the same member objects as data, so in-place field changes show in
        // both lists. Because areContentsTheSame returns false, every row whose uid is in both
        // lists is rebound.
        val diffResult = DiffUtil.calculateDiff(
                MemberDiffCallback(oldDataList, data),
                true
        )
        diffResult.dispatchUpdatesTo(this)
    }

    // Drops every member with the given uid. The ranks of the remaining members are not
    // recomputed.
    fun remove(uid: String) {
        val oldList: MutableList<MemberUserInfo> = ArrayList()
        oldList.addAll(data)
        val iterator: MutableIterator<MemberUserInfo> = data.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.uid == uid) {
                iterator.remove()
            }
        }
        val diffResult = DiffUtil.calculateDiff(
                MemberDiffCallback(oldList, data),
                true
        )
        diffResult.dispatchUpdatesTo(this)
    }

    // Sets every member's points to 0 but leaves ranks and lastAccumulatePoints unchanged.
    fun resetAcPoint() {
        val oldList: MutableList<MemberUserInfo> = ArrayList()
        oldList.addAll(data)
        for (i in 0 until data.size) {
            data[i].accumulate_points = 0
        }
        val diffResult = DiffUtil.calculateDiff(
                MemberDiffCallback(oldList, data),
                true
        )
        diffResult.dispatchUpdatesTo(this)
    }

    // Replaces the whole list with myUserInfo at row 0, followed by newDataList. Only newDataList
    // is ranked here, and myUserInfo keeps the rank it arrived with.
    fun update(myUserInfo: MemberUserInfo, newDataList: List<MemberUserInfo>?) {
        if (newDataList == null) return
        val oldDataList: MutableList<MemberUserInfo> = ArrayList()
        oldDataList.addAll(data)
        // Unlike add, the increment starts at 1, and ranking continues from the lastRank and
        // lastAccumulatePoints left by earlier calls.
        var rankIncrement = 1
        newDataList.forEachIndexed { _, memberUserInfo ->
            if (lastRank == 0) {
                memberUserInfo.rank = 1
            } else {
                if (memberUserInfo.accumulate_points == lastAccumulatePoints) {
                    memberUserInfo.rank = lastRank
                    rankIncrement++
                } else {
                    memberUserInfo.rank = lastRank + rankIncrement
                    rankIncrement = 1
                }
            }
            lastAccumulatePoints = memberUserInfo.accumulate_points
            lastRank = memberUserInfo.rank
        }
        data.clear()
        data.add(myUserInfo)
        data.addAll(newDataList)

        val diffResult = DiffUtil.calculateDiff(
                MemberDiffCallback(oldDataList, data),
                true
        )
        diffResult.dispatchUpdatesTo(this)
    }

    // Stores the new attributes JSON on the first row whose uid matches the signed-in account.
    // setData parses this JSON to show the display name. Null input is ignored.
    fun updateMyInfo(memberAttributes: String?) {
        if (memberAttributes == null) return
        val oldList: MutableList<MemberUserInfo> = ArrayList()
        oldList.addAll(data)
        for (i in 0 until data.size) {
            if (Sdks.account.uid == data[i].uid) {
                data[i].member_attributes = memberAttributes
                break
            }
        }
        val diffResult = DiffUtil.calculateDiff(
                MemberDiffCallback(oldList, data),
                true
        )
        diffResult.dispatchUpdatesTo(this)
    }

    // Sets state to "1" when setAdminOrCancel is true and "0" otherwise, on the first member whose
    // uid matches.
    fun updateUserState(uid: String, setAdminOrCancel: Boolean) {
        val oldList: MutableList<MemberUserInfo> = ArrayList()
        oldList.addAll(data)
        for (i in 0 until data.size) {
            if (uid == data[i].uid) {
                data[i].state = if (setAdminOrCancel) "1" else "0"
                break
            }
        }
        val diffResult = DiffUtil.calculateDiff(
                MemberDiffCallback(oldList, data),
                true
        )
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onBindViewHolder(viewHolder: TeamMemberPointsViewHolder, position: Int) {
        val memberUserInfo = data[position]
        viewHolder.setData(memberUserInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamMemberPointsViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_team_accumulate_point, parent, false)
        return TeamMemberPointsViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class TeamMemberPointsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Binds one row. Each branch sets every view it touches, because a recycled holder keeps
         * the styling of its previous row.
         */
        fun setData(memberUserInfo: MemberUserInfo) {
            ImageLoadUtils.circle(itemView.riv_avatar, memberUserInfo.img)
            // The name from the parsed attributes is shown first. If parsing yields null or the
            // name is null, the nickname is shown instead.
            val memberUserAttribute = GsonUtils.getObj(memberUserInfo.member_attributes, MemberAttributes::class.java)
            itemView.tv_name.text = memberUserAttribute?.name ?: memberUserInfo.nickname
            if (memberUserInfo.vip == 1 || memberUserInfo.vip == 2) {
                itemView.tv_name.setTextColor(ContextCompat.getColor(ContextProvider.globalApplication, R.color.vip_text_red))
                itemView.tv_name.paint.isFakeBoldText = true
            } else {
                itemView.tv_name.setTextColor(ContextCompat.getColor(ContextProvider.globalApplication, R.color.colorTextSecondary))
                itemView.tv_name.paint.isFakeBoldText = false
            }
            itemView.tv_points.text = memberUserInfo.accumulate_points.toString()

            // Styling follows row position, not rank. Rows 1 to 3 always get medal drawables, even
            // when tied members share a rank. Row 0, which update fills with myUserInfo, shows its
            // rank as text with a divider.
            if (layoutPosition == 0) {
                itemView.v_divider.visibility = View.VISIBLE
                itemView.v_rank_bg.visibility = View.GONE
                itemView.tv_rank.visibility = View.VISIBLE
                itemView.iv_rank.visibility = View.GONE
                itemView.tv_rank.text = memberUserInfo.rank.toString()
                itemView.tv_points.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorTextPrimary))
            } else if (layoutPosition == 1) {
                itemView.v_divider.visibility = View.GONE
                itemView.v_rank_bg.visibility = View.VISIBLE
                itemView.v_rank_bg.setBackgroundResource(R.drawable.sh_member_rank_1)
                itemView.tv_rank.visibility = View.GONE
                itemView.iv_rank.visibility = View.VISIBLE
                itemView.iv_rank.setImageResource(R.drawable.ic_rank_1)
                itemView.tv_points.setTextColor(Color.parseColor("#FFBE00"))
            } else if (layoutPosition == 2) {
                itemView.v_divider.visibility = View.GONE
                itemView.v_rank_bg.visibility = View.VISIBLE
                itemView.v_rank_bg.setBackgroundResource(R.drawable.sh_member_rank_2)
                itemView.tv_rank.visibility = View.GONE
                itemView.iv_rank.visibility = View.VISIBLE
                itemView.iv_rank.setImageResource(R.drawable.ic_rank_2)
                itemView.tv_points.setTextColor(Color.parseColor("#FFBE00"))
            } else if (layoutPosition == 3) {
                itemView.v_divider.visibility = View.GONE
                itemView.v_rank_bg.visibility = View.VISIBLE
                itemView.v_rank_bg.setBackgroundResource(R.drawable.sh_member_rank_3)
                itemView.tv_rank.visibility = View.GONE
                itemView.iv_rank.visibility = View.VISIBLE
                itemView.iv_rank.setImageResource(R.drawable.ic_rank_3)
                itemView.tv_points.setTextColor(Color.parseColor("#FFBE00"))
            } else {
                itemView.v_divider.visibility = View.GONE
                itemView.v_rank_bg.visibility = View.GONE
                itemView.tv_rank.visibility = View.VISIBLE
                itemView.iv_rank.visibility = View.GONE
                itemView.tv_rank.text = memberUserInfo.rank.toString()
                itemView.tv_points.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorTextPrimary))
            }

            // Listeners are set again on every bind so they capture the member just bound.
            // layoutPosition is read at click time.
            itemView.setOnClickListener {
                innerClickListener?.click(layoutPosition, memberUserInfo)
            }
            itemView.setOnLongClickListener {
                innerLongClickListener?.click(layoutPosition, memberUserInfo)
                // Returning true consumes the long press, so no plain click follows it.
                true
            }
        }


    }

    // Rows are matched by uid. Because calculateDiff is called with detectMoves true, a member
    // present in both lists can be reported as moved instead of removed and inserted.
    class MemberDiffCallback(private val oldList: List<MemberUserInfo>, private val newList: List<MemberUserInfo>) : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldList[oldItemPosition].uid == newList[newItemPosition].uid

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = false
    }

}
