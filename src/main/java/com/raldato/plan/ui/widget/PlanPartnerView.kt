/*
 * Shows a plan's partners as a horizontal strip of at most six user entries plus trailing adapter
 * entries, with a text line for clock-in progress or partner count. setPartner fills the adapter
 * and userSrcList and fixes partnerSize. setTodayClockUidSet then reorders userSrcList so that
 * users who clocked in today come first, and sets completeCount. Both methods rebuild
 * adapter.dataList from scratch and refresh the whole list, and setPartner must run first for the
 * count to show.
 */
package com.raldato.plan.ui.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.ui.activity.PlanMemberActivity
import com.raldato.plan.ui.adapter.PartnerData
import com.raldato.plan.ui.adapter.PlanPartnerAdapter
import com.effective.android.base.ContextProvider
import kotlinx.android.synthetic.main.widget_plan_partner_layout.view.*
import java.util.Collections

@SuppressLint("NotifyDataSetChanged")
class PlanPartnerView : RelativeLayout {

    /**
     * Created on first access, which is initView in every constructor, so it exists before any
     * setter runs.
     */
    private val adapter: PlanPartnerAdapter by lazy {
        PlanPartnerAdapter()
    }

    /**
     * Stays -1 until setPartner runs; any value not above 0 hides tv_complete.
     */
    private var partnerSize = -1

    /**
     * Taken from the set size in setTodayClockUidSet and capped at partnerSize when shown.
     */
    private var completeCount = 0

    /**
     * Full user list from the last setPartner call; setTodayClockUidSet sorts it in place and
     * rebuilds the strip from it.
     */
    var userSrcList = ArrayList<UserInfo>()

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_plan_partner_layout, this, true)
        recycler_view.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recycler_view.adapter = adapter
        // Turns off nested scrolling, so the horizontal list does not take part in a parent's
        // nested scroll.
        recycler_view.isNestedScrollingEnabled = false
    }

    fun setItemClick(clickListener: (View, PartnerData) -> Unit) {
        adapter.itemClick = clickListener
    }

    /**
     * total may be larger than userList.size, and the shown count uses the larger of the two. When
     * clientStatus is true, the trailing entries and the click action are dropped, and the line
     * shows a plain partner count instead of clock-in progress.
     */
    fun setPartner(plan: PlanInfo, userList: List<UserInfo>, total: Int, clientStatus: Boolean = false) {
        adapter.planId = plan.planId

        adapter.dataList.clear()
        userSrcList.clear()
        userSrcList.addAll(userList)
        // Up to six users are shown. From a seventh user on, an entry built with 2 is added before
        // the one built with 1; for example, 9 users give six user entries, then 2, then 1.
        if (userList.size <= 6) {
            adapter.dataList.addAll(userList.map {
                PartnerData(0, it)
            })
            if (!clientStatus) {
                adapter.dataList.add(PartnerData(1))
            }
        } else {
            adapter.dataList.addAll(userList.subList(0, 6).map {
                PartnerData(0, it)
            })
            if (!clientStatus) {
                adapter.dataList.add(PartnerData(2))
                adapter.dataList.add(PartnerData(1))
            }
        }
        adapter.notifyDataSetChanged()

        // A separate copy, so the click handler keeps the list as passed here even after
        // userSrcList is later sorted or refilled.
        val list = ArrayList(userList)

        // For example, total 3 with 5 users gives 5, and total 10 with 5 users gives 10.
        val size = if (total > userList.size) total else userList.size
        partnerSize = size

        if (!clientStatus) {
            tv_complete.setOnClickListener {
                if (list.isNotEmpty()) {
                    // Needs the view's context to be an Activity; nothing opens for an empty list.
                    PlanMemberActivity.start(context as Activity, plan, list)
                }
            }
            updateCompleteCount()
        } else {
            updatePartnerSize()
            // In client mode the text's compound drawables are removed as well.
            tv_complete.setCompoundDrawables(null, null, null, null)
        }
    }

    fun setTodayClockUidSet(set: Set<String>) {
        adapter.clockUidSet.clear()
        adapter.clockUidSet.addAll(set)
        // A stable sort on a 0/1 rank moves users in set ahead, and each group keeps its order;
        // for example, A, B, C with set {C} becomes C, A, B. Pairs with a null compare equal.
        Collections.sort(userSrcList) { o1, o2 ->
            if (o1 != null && o2 != null) {
                val rank1 = if (set.contains(o1.userId)) 0 else 1
                val rank2 = if (set.contains(o2.userId)) 0 else 1
                return@sort rank1 - rank2
            }
            0
        }
        // Rebuilt as in setPartner, but the trailing entries are always added, whatever
        // clientStatus was.
        adapter.dataList.clear()
        if (userSrcList.size <= 6) {
            adapter.dataList.addAll(userSrcList.map {
                PartnerData(0, it)
            })
            adapter.dataList.add(PartnerData(1))
        } else {
            adapter.dataList.addAll(userSrcList.subList(0, 6).map {
                PartnerData(0, it)
            })
            adapter.dataList.add(PartnerData(2))
            adapter.dataList.add(PartnerData(1))
        }
        adapter.notifyDataSetChanged()
        // Counts every id in set, including ids not in userSrcList; updateCompleteCount caps the
        // value.
        completeCount = set.size
        updateCompleteCount()
    }

    private fun updateCompleteCount() {
        if (partnerSize > 0 && completeCount >= 0) {
            // Clamps the stored field; for example, 8 clocked-in ids against a partnerSize of 5
            // shows 5 of 5.
            if (completeCount > partnerSize) {
                completeCount = partnerSize;
            }
            tv_complete.text = String.format(ContextProvider.getGlobalApplication().getString(R.string.number_of_clocked_in_today__d__d), completeCount, partnerSize)
            tv_complete.visibility = View.VISIBLE
        } else {
            tv_complete.visibility = View.GONE
        }
    }

    private fun updatePartnerSize() {
        // Shows the partner count only when it is positive.
        if (partnerSize > 0) {
            tv_complete.text = String.format(ContextProvider.getGlobalApplication().getString(R.string.number_of_partner_d), partnerSize)
            tv_complete.visibility = View.VISIBLE
        } else {
            tv_complete.visibility = View.GONE
        }
    }

}
