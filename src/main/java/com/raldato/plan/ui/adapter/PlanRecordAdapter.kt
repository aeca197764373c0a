/*
 * Drives a RecyclerView of plan records with at most one feed ad spliced among them. recordList
 * holds the records as given, and items is the flat row list the RecyclerView actually sees.
 * update, add, updateRecord, remove and setFeedAd each take a snapshot of items, change recordList
 * or the ad, rebuild items, then pass the old and new rows to DiffUtil. Binding and view types
 * read items. getPre, isLast and findRecordLaterSystem take indices into recordList, not adapter
 * positions.
 */
package com.raldato.plan.ui.adapter

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.raldato.plan.ad.FeedAdData
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordComment
import com.raldato.plan.ui.viewholder.PlanFeedAdVH
import com.raldato.plan.ui.viewholder.PlanRecordVH
import com.raldato.plan.ui.widget.PlanClockDetailView
import com.raldato.plan.ui.widget.PlanRecordFeedAdView

class PlanRecordAdapter(
    private val context: Context,
    val type: Int = TYPE_NORMAL,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_MY_DIARY = 1 //我的日记
        const val TYPE_TEAM_CIRCLE = 2 //团队动态
        /**
         * Chooses in onCreateViewHolder whether a record holder's groupId comes from the adapter's
         * groupId or from planInfo.
         */
        const val TYPE_TEAM_USER = 3 //成员打卡
        private const val VIEW_TYPE_RECORD = 0
        private const val VIEW_TYPE_FEED_AD = 1
    }

    /**
     * 当前展示的打卡日程
     */
    private val recordList = ArrayList<Record>()
    /**
     * Derived from recordList and feedAd by rebuildItems only; it is never edited on its own, so
     * an ad row cannot get out of step with the records.
     */
    private val items = ArrayList<PlanRecordListItem>()

    @JvmField
    var planInfo: PlanInfo? = null
    @JvmField
    var groupId: String? = null
    private var feedAd: FeedAdData? = null
    /**
     * Number of records shown before the ad. 0 puts the ad first, and a value above the record
     * count drops the ad.
     */
    private var feedAdInsertIndex = 1

    // Fields plus set functions: the screens set these in the Java form (setOnLikeClickListener { }).
    @JvmField
    var onSuperviseScoreListener: ((Record, Int) -> Unit)? = null

    @JvmField
    var onLikeClickListener: ((Record, LottieAnimationView) -> Unit)? = null

    // The comment is null for a new comment (comment icon), else the one replied to.
    @JvmField
    var onCommentClickListener: ((Record, RecordComment?) -> Unit)? = null

    @JvmField
    var onMyCommentClickListener: ((Record, RecordComment) -> Unit)? = null

    @JvmField
    var onReportClickListener: ((Record) -> Unit)? = null

    @JvmField
    var onModifyClickListener: ((Record) -> Unit)? = null

    @JvmField
    var onDeleteClickListener: ((Record) -> Unit)? = null

    fun setPlanInfo(planInfo: PlanInfo?) { this.planInfo = planInfo }
    fun setGroupId(groupId: String?) { this.groupId = groupId }
    fun setOnSuperviseScoreListener(l: ((Record, Int) -> Unit)?) { onSuperviseScoreListener = l }
    fun setOnLikeClickListener(l: ((Record, LottieAnimationView) -> Unit)?) { onLikeClickListener = l }
    fun setOnCommentClickListener(l: ((Record, RecordComment?) -> Unit)?) { onCommentClickListener = l }
    fun setOnMyCommentClickListener(l: ((Record, RecordComment) -> Unit)?) { onMyCommentClickListener = l }
    fun setOnReportClickListener(l: ((Record) -> Unit)?) { onReportClickListener = l }
    fun setOnModifyClickListener(l: ((Record) -> Unit)?) { onModifyClickListener = l }
    fun setOnDeleteClickListener(l: ((Record) -> Unit)?) { onDeleteClickListener = l }

    /**
     * Returns the backing list itself as a read-only type, so callers see later changes.
     */
    val data: List<Record> get() = recordList

    /**
     * A null list is ignored, but an empty list clears every record, and the ad with them.
     */
    fun update(newDataList: List<Record>?) {
        if (newDataList == null) return
        // The copy is needed because rebuildItems clears items in place. Without it the diff would
        // compare the new list with itself and animate nothing.
        val oldItems = items.toList()
        recordList.clear()
        recordList.addAll(newDataList)
        rebuildItems()
        dispatchItemDiff(oldItems)
    }

    fun add(newDataList: List<Record>?) {
        if (newDataList == null) return
        val oldItems = items.toList()
        recordList.addAll(newDataList)
        rebuildItems()
        dispatchItemDiff(oldItems)
    }

    /**
     * Replaces only the first record with a matching recordId. If none matches, the list is
     * unchanged, but the rebuild and diff still run.
     */
    fun updateRecord(record: Record) {
        val oldItems = items.toList()
        for (i in recordList.indices) {
            if (record.recordId == recordList[i].recordId) {
                recordList[i] = record
                break
            }
        }
        rebuildItems()
        dispatchItemDiff(oldItems)
    }

    fun remove(recordId: String) {
        val oldItems = items.toList()
        // Drops every record with that id, not just the first.
        recordList.removeAll { r -> recordId == r.recordId }
        rebuildItems()
        dispatchItemDiff(oldItems)
    }

    fun setFeedAd(ad: FeedAdData?, insertIndex: Int = 1) {
        val oldItems = items.toList()
        feedAd = ad
        // Negative indices become 0, so the ad goes before the first record.
        feedAdInsertIndex = insertIndex.coerceAtLeast(0)
        rebuildItems()
        Log.d(
            "PlanRecordAdapter",
            "setFeedAd hasAd=${ad != null} insertIndex=$feedAdInsertIndex records=${recordList.size} oldItems=${oldItems.size} newItems=${items.size}"
        )
        dispatchItemDiff(oldItems)
    }

    fun removeFeedAd() {
        // Keeps the current insert index, so a later setFeedAd without an index resets it to 1.
        setFeedAd(null, feedAdInsertIndex)
    }

    /**
     * Releases the ad and clears the field but does not rebuild items or notify the RecyclerView.
     */
    fun destroyFeedAd() {
        feedAd?.destroy()
        feedAd = null
    }

    fun resumeFeedAd() {
        feedAd?.resume()
    }

    fun pauseFeedAd() {
        feedAd?.pause()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // The close callback removes the ad row through the same diff path as setFeedAd.
            VIEW_TYPE_FEED_AD -> PlanFeedAdVH(PlanRecordFeedAdView(context), context as? Activity) {
                removeFeedAd()
            }

            else -> {
                // planInfo is read when the holder is created, so a later setPlanInfo does not
                // reach holders that already exist.
                PlanRecordVH(PlanClockDetailView(context), planInfo).apply {
                    this@apply.planId = planInfo?.planId
                    this@apply.groupId = planInfo?.groupOrgId
                    // Team circle and team member lists use the adapter's groupId instead of the
                    // plan's groupOrgId.
                    if (type == TYPE_TEAM_CIRCLE || type == TYPE_TEAM_USER) {
                        this@apply.groupId = this@PlanRecordAdapter.groupId
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is PlanRecordListItem.RecordItem -> {
                (holder as? PlanRecordVH)?.bindData(item.record, item.recordPosition)
            }

            is PlanRecordListItem.FeedAdItem -> {
                (holder as? PlanFeedAdVH)?.bindData(item.ad)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is PlanRecordListItem.RecordItem -> VIEW_TYPE_RECORD
            is PlanRecordListItem.FeedAdItem -> VIEW_TYPE_FEED_AD
        }
    }

    /**
     * position is a recordList index. The first record, or any index outside the list, gives null.
     */
    fun getPre(position: Int): Record? {
        val preIndex = position - 1
        return if (preIndex in recordList.indices) recordList[preIndex] else null
    }

    /**
     * Walks recordList in order and sets the flag at the first record with the fixed userId,
     * checking that record before comparing ids. For [A, S, B], where only S has that userId, A
     * gives true while S and B give false. A record that is not found gives true only if no record
     * has that userId.
     */
    fun findRecordLaterSystem(record: Record): Boolean {
        var reachSystem = false
        recordList.forEach {
            if (!reachSystem && "c2e26d8992b36578" == it.userId) {
                reachSystem = true
            }
            if (record.recordId == it.recordId) {
                return !reachSystem
            }
        }
        return !reachSystem
    }

    /**
     * 是否为最后一条记录
     */
    fun isLast(position: Int) = (recordList.size - 1 == position)

    private fun rebuildItems() {
        items.clear()
        val currentAd = feedAd
        val insertIndex = feedAdInsertIndex
        recordList.forEachIndexed { index, record ->
            if (currentAd != null && insertIndex == 0 && index == 0) {
                items.add(PlanRecordListItem.FeedAdItem(currentAd))
            }
            items.add(PlanRecordListItem.RecordItem(record, index))
            // With 3 records and insertIndex 1, the rows are record0, ad, record1, record2. With
            // insertIndex 3, the ad is the last row.
            if (currentAd != null && (index + 1) == insertIndex) {
                items.add(PlanRecordListItem.FeedAdItem(currentAd))
            }
        }
        // These branches only log. With no records, or an insertIndex past the end, the loop above
        // has already left the ad out.
        if (currentAd != null && recordList.isEmpty()) {
            Log.d("PlanRecordAdapter", "rebuildItems skip ad because records empty")
        } else if (currentAd != null && insertIndex > recordList.size) {
            Log.d(
                "PlanRecordAdapter",
                "rebuildItems skip ad because insertIndex=$insertIndex records=${recordList.size}"
            )
        }
    }

    private fun dispatchItemDiff(oldItems: List<PlanRecordListItem>) {
        // Move detection is on, so records that change places are animated as moves rather than
        // removals and inserts.
        val diffResult = DiffUtil.calculateDiff(PlanRecordItemDiffCallback(oldItems, items), true)
        diffResult.dispatchUpdatesTo(this)
    }

    sealed class PlanRecordListItem {
        data class RecordItem(
            val record: Record,
            val recordPosition: Int,
        ) : PlanRecordListItem()

        data class FeedAdItem(
            val ad: FeedAdData,
        ) : PlanRecordListItem()
    }
}
