/*
 * Shows a list of Record entries as a dated time line, one PlanClockDetailView row per record, and
 * passes user actions back to the host through four listener properties. The adapter owns the
 * records list; add, update, remove and updateRecord change it, diff it against a snapshot taken
 * just before the change, and dispatch the updates. Each PlanRecordVH parses the record's
 * attributes JSON and fills text, time, state, location, target, images, audio, plan header, likes
 * and comments. The date header depends on the record before it, and the time line depends on
 * whether the row is last. Each holder keeps its own lazily created like and comment adapters,
 * attached once and refilled on every bind.
 */
package com.raldato.plan.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.ImageData
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordAttributes
import com.raldato.plan.data.bean.RecordComment
import com.raldato.plan.data.bean.RecordLike
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.activity.ImagePreviewActivity
import com.raldato.plan.ui.widget.LinkMovementClickMethod
import com.raldato.plan.ui.widget.PContentTextView
import com.raldato.plan.ui.widget.PlanClockDetailView
import com.raldato.plan.ui.widget.RecordAudioView
import com.raldato.plan.utils.ClipboardUtils
import com.raldato.plan.utils.ContentLinkUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.dp
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import com.effective.android.base.view.roundimage.RoundedImageView
import com.effective.android.service.account.AccountService
import com.xiaofeng.flowlayoutmanager.Alignment
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager
import java.util.Calendar

/**
 * The context builds every row view. The holder also uses it to open the image preview, which
 * happens only when it is an Activity, and to show the option sheet, where it is cast to
 * FragmentActivity.
 */
class MyDayRecordAdapter(
    private val context: Context
) : RecyclerView.Adapter<MyDayRecordAdapter.PlanRecordVH>() {

    /**
     * Called when the like area is tapped, with the record and that row's lottie view so the host
     * can play an animation on it.
     */
    var onLikeClickListener: ((record: Record, animView: LottieAnimationView) -> Unit)? = null
    /**
     * Called with a null comment when the comment text or icon is tapped, and with a comment when
     * someone else's comment in the list is tapped.
     */
    var onCommentClickListener: ((record: Record, comment: RecordComment?) -> Unit)? = null
    /**
     * Called only for comments whose uid equals myUid.
     */
    var onMyCommentClickListener: ((record: Record, comment: RecordComment?) -> Unit)? = null
    /**
     * Called from the delete option of the long-press sheet; the adapter does not remove the
     * record itself.
     */
    var onDeleteClickListener: ((record: Record) -> Unit)? = null

    /**
     * Read once on first use and then kept, so every later like and comment check in this adapter
     * compares against that value.
     */
    private val myUid by lazy { AccountService.getInstance().getUid() }
    /**
     * The backing list. Only remove, add, update and updateRecord change it, and each of them
     * dispatches a diff afterwards.
     */
    private val records = ArrayList<Record>()

    override fun getItemCount(): Int {
        return records.size
    }

    /**
     * Returns the live list itself rather than a copy, so callers see every later change.
     */
    val data: List<Record>
        get() = records

    /**
     * Returns null for position 0 or for any position whose predecessor is out of range, so the
     * first row always counts as the start of a new day.
     */
    fun getPre(position: Int): Record? = if (position - 1 in records.indices) {
        records[position - 1]
    } else {
        null
    }

    /**
     * With 5 records, only position 4 is last.
     */
    fun isLast(position: Int): Boolean {
        return itemCount - 1 == position
    }

    override fun onBindViewHolder(holder: PlanRecordVH, position: Int) {
        val item = records[position]
        holder.bindData(item, position)
    }

    /**
     * Every row has the same type, so viewType is ignored and a new PlanClockDetailView is built
     * in code each time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanRecordVH {
        val v = PlanClockDetailView(context)
        return PlanRecordVH(v)
    }

    /**
     * Inner class, so it can reach the adapter's listeners, myUid, getPre and isLast.
     */
    inner class PlanRecordVH(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Created per holder on first use and reused across rebinds, because bindLikeData attaches
         * it only while the RecyclerView has no adapter.
         */
        private val likeAdapter by lazy {
            RecordLikeAdapter(context)
        }

        private val commentAdapter by lazy {
            RecordCommentAdapter(context)
        }

        /**
         * Every view state is set in both branches of each case because holders are recycled and
         * would otherwise keep values from an earlier record. The position argument is used only
         * for the neighbour checks through getPre and isLast.
         */
        fun bindData(
            record: Record,
            position: Int
        ) {
            val planClockDetailView = itemView as PlanClockDetailView

            // attr may be null, and every later read goes through ?. on it. With a null attr, the
            // content and location are hidden and the failure icon is shown, because attr?.type ==
            // 0 is false.
            val attr = GsonUtils.getObj<RecordAttributes>(
                record.attributes,
                RecordAttributes::class.java
            )

            //文本
            planClockDetailView.findViewById<PContentTextView>(R.id.tv_content).apply {
                text = ContentLinkUtils.handlePlanLink(this@MyDayRecordAdapter.context, attr?.content)
            }
            // Without this movement method, the link spans produced by handlePlanLink would not
            // receive taps.
            planClockDetailView.findViewById<PContentTextView>(R.id.tv_content).movementMethod =
                LinkMovementClickMethod.getInstance()
            planClockDetailView.findViewById<PContentTextView>(R.id.tv_content)
                .apply {
                    visibility = if (TextUtils.isEmpty(attr?.content)) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }

            //time
            planClockDetailView.findViewById<TextView>(R.id.tv_time)
                .apply {
                    text = DateUtils.formatUnixTime(record.createTime, "HH:mm")
                }

            //状态
            if (attr?.type == 0) {
                planClockDetailView.findViewById<ImageView>(R.id.iv_record_state)
                    .apply {
                        setImageResource(R.drawable.ic_plan_record_success)
                        visibility = View.GONE
                    }
            } else {
                planClockDetailView.findViewById<ImageView>(R.id.iv_record_state)
                    .apply {
                        setImageResource(R.drawable.ic_plan_record_failure)
                        visibility = View.VISIBLE
                    }
            }

            //地点
            planClockDetailView.findViewById<TextView>(R.id.tv_location)
                .apply {
                    text = attr?.poi
                    visibility =
                        if (TextUtils.isEmpty(attr?.poi)) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    text = attr?.poi
                }

            //目标
            if (attr?.planTargetCount != null) {
                planClockDetailView.findViewById<TextView>(R.id.tv_countdown_target)
                    .apply {
                        visibility = View.VISIBLE
                        val targetPercent = attr.planTargetCount?.let { "${it.percentStr}%" } ?: "0%"
                        text = ContextProvider.getGlobalApplication().getString(
                            R.string.plan_progress,
                            targetPercent
                        )
                    }
            } else {
                planClockDetailView.findViewById<TextView>(R.id.tv_countdown_target)
                    .visibility = View.GONE
            }

            //日期
            val calendar = Calendar.getInstance()
            // clockInDate is treated here as epoch milliseconds by Calendar, while createTime
            // above goes through formatUnixTime instead.
            calendar.timeInMillis = record.clockInDate
            planClockDetailView.findViewById<TextView>(R.id.tv_year)
                .text = String.format(
                    ContextProvider.getGlobalApplication().getString(R.string.s_year),
                    calendar.get(Calendar.YEAR)
                )
            // Calendar months start at 0, hence the +1. The seventh day of the third month has
            // MONTH 2 and prints as 03.07.
            planClockDetailView.findViewById<TextView>(R.id.tv_date)
                .text =
                String.format("%02d.%02d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))


            val pre = getPre(position)


            // The year is shown only when a previous row exists and falls in a different year, so
            // the first row never shows it.
            val yearIsShow = pre != null && !DateUtils.isSameYear(pre.clockInDate, record.clockInDate)
            planClockDetailView.findViewById<TextView>(R.id.tv_year).visibility =
                if (yearIsShow) View.VISIBLE else View.GONE


            // A row on the same day as the one before it hides its date and gets a 6dp top margin
            // instead of 0. If the layout params are not MarginLayoutParams, the margin is left
            // unchanged.
            val isTopShow = pre == null || !DateUtils.isSameDay(pre.clockInDate, record.clockInDate)
            val layoutParams =
                planClockDetailView.findViewById<LinearLayout>(R.id.date_layout).layoutParams
            val marginLayoutParams = (layoutParams as? ViewGroup.MarginLayoutParams)
            marginLayoutParams?.topMargin = if (isTopShow) {
                0
            } else {
                6.dp()
            }
            planClockDetailView.findViewById<TextView>(R.id.tv_date).visibility =
                if (isTopShow) View.VISIBLE else View.GONE

            // Each thumbnail opens the preview at its own index into attr's image list.
            planClockDetailView.findViewById<RoundedImageView>(R.id.iv_0).setOnClickListener {
                imagePreview(attr, 0)
            }

            planClockDetailView.findViewById<RoundedImageView>(R.id.iv_1).setOnClickListener {
                imagePreview(attr, 1)
            }

            planClockDetailView.findViewById<RoundedImageView>(R.id.iv_2).setOnClickListener {
                imagePreview(attr, 2)
            }

            //图片展示
            bindImageData(attr, planClockDetailView)
            //音频展示
            val hasAudio = planClockDetailView.findViewById<RecordAudioView>(R.id.record_audio_view)
                .bindAudioData(attr)
            // bindAudioData reports whether there is audio, and the view is shown only in that
            // case.
            planClockDetailView.findViewById<RecordAudioView>(R.id.record_audio_view).visibility =
                if (hasAudio) View.VISIBLE else View.GONE


            // INVISIBLE rather than GONE keeps the space of the line on the last row while hiding
            // it.
            planClockDetailView.findViewById<View>(R.id.view_time_line).visibility =
                if (isLast(position)) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }

            planClockDetailView.findViewById<FrameLayout>(R.id.fl_like).setOnClickListener {
                onLikeClickListener?.invoke(
                    record,
                    planClockDetailView.findViewById(R.id.lottie)
                )
            }
            planClockDetailView.findViewById<TextView>(R.id.tv_comment).setOnClickListener {
                onCommentClickListener?.invoke(
                    record,
                    null
                )
            }
            planClockDetailView.findViewById<RelativeLayout>(R.id.tv_comment_icon)
                .setOnClickListener {
                    onCommentClickListener?.invoke(
                        record,
                        null
                    )
                }

            // Called before the like and comment section so the plan header is refreshed even for
            // records whose updateTime is 0.
            bindPlan(record, planClockDetailView)

            // A record whose updateTime is 0 gets no like or comment controls. Otherwise they are
            // shown again (the holder may come from such a record) and likes, comments and the
            // divider are bound from the record.
            if (record.updateTime == 0L) {
                planClockDetailView.findViewById<TextView>(R.id.tv_comment).visibility = View.GONE
                planClockDetailView.findViewById<RelativeLayout>(R.id.tv_comment_icon).visibility =
                    View.GONE
                planClockDetailView.findViewById<FrameLayout>(R.id.fl_like).visibility = View.GONE
                planClockDetailView.findViewById<TextView>(R.id.tv_like).visibility = View.GONE
            } else {
                planClockDetailView.findViewById<TextView>(R.id.tv_comment).visibility = View.VISIBLE
                planClockDetailView.findViewById<RelativeLayout>(R.id.tv_comment_icon).visibility =
                    View.VISIBLE
                planClockDetailView.findViewById<FrameLayout>(R.id.fl_like).visibility = View.VISIBLE
                planClockDetailView.findViewById<TextView>(R.id.tv_like).visibility = View.VISIBLE
                bindLikeData(
                    record.zan,
                    planClockDetailView
                )
                bindCommentData(record, planClockDetailView)
                // Runs after likes and comments are bound and checks the same two lists they use.
                bindDivider(record, planClockDetailView)
            }


            // Listeners are set again on every bind so their closures capture the record now
            // bound, not one from an earlier use of this holder.
            planClockDetailView.findViewById<FrameLayout>(R.id.fl_like).setOnClickListener {
                onLikeClickListener?.invoke(
                    record,
                    planClockDetailView.findViewById(R.id.lottie)
                )
            }
            planClockDetailView.findViewById<TextView>(R.id.tv_comment).setOnClickListener {
                onCommentClickListener?.invoke(
                    record,
                    null
                )
            }

            planClockDetailView.findViewById<RelativeLayout>(R.id.tv_comment_icon)
                .setOnClickListener {
                    onCommentClickListener?.invoke(
                        record,
                        null
                    )
                }

            // Passes the text as currently displayed, after link handling, or an empty string when
            // there is none. Returning true consumes the long press.
            itemView.setOnLongClickListener {
                showMoreOption(
                    record,
                    planClockDetailView.findViewById<PContentTextView>(R.id.tv_content)?.text?.toString() ?: ""
                )
                true
            }

        }

        /**
         * Without planInfo, the title is cleared and a null image is loaded so a recycled row does
         * not keep the previous plan's header. The asset is looked up by assetId converted to Int,
         * and a missing entry gives a null url.
         */
        private fun bindPlan(
            record: Record,
            planClockDetailView: PlanClockDetailView
        ) {
            val planInfo = record.planInfo ?: run {
                planClockDetailView.findViewById<TextView>(R.id.tv_user).text = null
                ImageLoadUtils.loadImage(planClockDetailView.findViewById<ImageView>(R.id.iv_user), null)
                return
            }
            planClockDetailView.findViewById<TextView>(R.id.tv_user)
                .text = record.planInfo?.title
            val planAsset = HomeState.getAssetMap()[planInfo.assetId?.toInt()]
            ImageLoadUtils.loadImage(planClockDetailView.findViewById<ImageView>(R.id.iv_user), planAsset?.url)
        }

        @SuppressLint("NotifyDataSetChanged")
        private fun bindCommentData(
            record: Record,
            planClockDetailView: PlanClockDetailView
        ) {
            // Both the list and the small comment icon are hidden when ping is null or empty.
            val comments = record.ping
            val recyclerView = planClockDetailView.findViewById<RecyclerView>(R.id.recycler_view_comment).apply {
                visibility = if (comments.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            planClockDetailView.findViewById<ImageView>(R.id.iv_small_comment).apply {
                visibility = if (comments.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            // planId is set before setData so the adapter has it when it rebinds.
            commentAdapter.planId = record.planId

            // The layout manager and adapter are attached only once per RecyclerView; later binds
            // just refill the same adapter.
            if (recyclerView.adapter == null) {
                recyclerView.layoutManager = LinearLayoutManager(context)
                recyclerView.adapter = commentAdapter
            }
            // Reassigned on every bind so the closure uses the record now bound.
            commentAdapter.onCommentClick = { comment ->
                if (comment.uid == myUid) {
                    onMyCommentClickListener?.invoke(record, comment)
                } else {
                    onCommentClickListener?.invoke(record, comment)
                }

            }

            // setData is followed by a full refresh because the whole comment list may differ from
            // the record bound before.
            commentAdapter.setData(comments)
            commentAdapter.notifyDataSetChanged()
        }

        @SuppressLint("NotifyDataSetChanged")
        private fun bindLikeData(
            likes: List<RecordLike>?, planClockDetailView: PlanClockDetailView
        ) {
            // The red icon is shown when any like has myUid. The lottie view is hidden only when
            // there is no such like, so it stays as the host left it for a liked record.
            val myLike = likes?.find { it.uid == myUid }
            if (myLike != null) {
                planClockDetailView.findViewById<ImageView>(R.id.iv_like).apply {
                    setImageResource(R.drawable.ic_plan_like_red)
                }
            } else {
                planClockDetailView.findViewById<ImageView>(R.id.iv_like).apply {
                    setImageResource(R.drawable.ic_plan_like)
                    planClockDetailView.findViewById<LottieAnimationView>(R.id.lottie).visibility =
                        View.GONE
                }
            }
            // A null list shows 0.
            planClockDetailView.findViewById<TextView>(R.id.tv_like).text =
                (likes?.size ?: 0).toString()
            val rv = planClockDetailView.findViewById<RecyclerView>(R.id.recycler_view_like)
            if (likes.isNullOrEmpty()) {
                rv.visibility = View.GONE
                planClockDetailView.findViewById<ImageView>(R.id.iv_small_like).visibility = View.GONE
            } else {
                rv.visibility = View.VISIBLE
                planClockDetailView.findViewById<ImageView>(R.id.iv_small_like).visibility = View.VISIBLE
            }

            // The flow layout places like items left to right and wraps them onto new rows.
            // Auto-measure lets the RecyclerView size itself to its content.
            if (rv.adapter == null) {
                val fl = FlowLayoutManager()
                fl.setAutoMeasureEnabled(true)
                fl.setAlignment(Alignment.LEFT)

                rv.layoutManager = fl
                rv.adapter = likeAdapter
            }
            likeAdapter.setData(likes)
            likeAdapter.notifyDataSetChanged()
        }

        private fun bindDivider(
            record: Record,
            planClockDetailView: PlanClockDetailView
        ) {
            // 分割线展示
            val dividerIsGone = record.zan.isNullOrEmpty() || record.ping.isNullOrEmpty()
            // The divider shows only when both zan and ping are non-empty.
            planClockDetailView.findViewById<ImageView>(R.id.iv_divider)
                .apply {
                    val visibleState = if (dividerIsGone) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    visibility = visibleState
                }
        }

        private fun bindImageData(
            attr: RecordAttributes?,
            planClockDetailView: PlanClockDetailView
        ) {
            // Counts beyond three are possible, but only the first three images are ever shown.
            val size = attr?.imageMedias?.size ?: 0
            // The tag marks which attributes this row was last bound with, and the posted block
            // below checks it.
            planClockDetailView.findViewById<LinearLayout>(R.id.img_layout).tag = attr
            // A single image gets a fixed 135 by 185 dp portrait box, and the other two slots are
            // hidden.
            if (size == 1) {
                planClockDetailView.findViewById<RoundedImageView>(R.id.iv_0).let { imageView ->
                    val layoutParams = imageView.layoutParams
                    layoutParams.width = 135.dp()
                    layoutParams.height = 185.dp()
                    imageView.layoutParams = layoutParams
                    imageView.visibility = View.VISIBLE
                }
                planClockDetailView.findViewById<RoundedImageView>(R.id.iv_1).visibility = View.GONE
                planClockDetailView.findViewById<RoundedImageView>(R.id.iv_2).visibility = View.GONE
                planClockDetailView.findViewById<RoundedImageView>(R.id.iv_0).loadImage(
                    attr?.imageMedias?.getOrNull(0)?.thumbUrl
                )
            } else if (size > 1) {
                // The block is posted so img_layout has been measured. It is skipped if the holder
                // was rebound to other attributes in the meantime, compared by reference. Each
                // side is the width minus two 4dp gaps, divided by 3: if 4.dp() is 12 px and the
                // width is 330 px, each is 102 px. With two images the third slot gets a null url
                // and is hidden.
                planClockDetailView.findViewById<LinearLayout>(R.id.img_layout).post {
                    if (planClockDetailView.findViewById<LinearLayout>(R.id.img_layout).tag !== attr) return@post
                    val size =
                        (planClockDetailView.findViewById<LinearLayout>(R.id.img_layout).width - (4.dp() * 2)) / 3
                    planClockDetailView.findViewById<RoundedImageView>(R.id.iv_0).resetSize(size)
                    planClockDetailView.findViewById<RoundedImageView>(R.id.iv_1).resetSize(size)
                    planClockDetailView.findViewById<RoundedImageView>(R.id.iv_2).resetSize(size)
                    planClockDetailView.findViewById<RoundedImageView>(R.id.iv_0).loadImage(
                        attr?.imageMedias?.getOrNull(0)?.thumbUrl
                    )
                    planClockDetailView.findViewById<RoundedImageView>(R.id.iv_1).loadImage(
                        attr?.imageMedias?.getOrNull(1)?.thumbUrl
                    )
                    planClockDetailView.findViewById<RoundedImageView>(R.id.iv_2).loadImage(
                        attr?.imageMedias?.getOrNull(2)?.thumbUrl
                    )
                }
            } else {
                // No images: all three slots are hidden.
                planClockDetailView.findViewById<RoundedImageView>(R.id.iv_0).visibility = View.GONE
                planClockDetailView.findViewById<RoundedImageView>(R.id.iv_1).visibility = View.GONE
                planClockDetailView.findViewById<RoundedImageView>(R.id.iv_2).visibility = View.GONE
            }
        }

        /**
         * Reassigning layoutParams makes the view lay out again at the new square size.
         */
        private fun ImageView.resetSize(size: Int) {
            val layoutParams = layoutParams
            layoutParams.width = size
            layoutParams.height = size
            this.layoutParams = layoutParams
        }

        /**
         * A slot is shown only when it has a non-empty url; otherwise it is hidden.
         */
        private fun ImageView.loadImage(url: String?) {
            if (!url.isNullOrEmpty()) {
                this.visibility = View.VISIBLE
                Sdks.imageLoader.load(this,url)
            } else {
                this.visibility = View.GONE
            }
        }

        /**
         * originUrl fills both the uri and the path, and the thumbnail is kept alongside them.
         * Nothing opens when there are no media or when the context is not an Activity.
         */
        private fun imagePreview(attr: RecordAttributes?, clickIndex: Int) {
            val imageDataList = attr?.imageMedias?.map {
                ImageData().apply {
                    imageUri = it.originUrl
                    imagePath = it.originUrl
                    imageThumbUrl = it.thumbUrl
                }
            }
            if (imageDataList != null) {
                if (context is Activity) {
                    ImagePreviewActivity.start(context, imageDataList, clickIndex)
                }
            }
        }

        /**
         * Offers two options. Copy puts the text on the clipboard and shows a toast. Delete only
         * forwards the record to onDeleteClickListener.
         */
        fun showMoreOption(
            record: Record,
            content: String?,
        ) {
            SimpleOptionSheetDialog.show(
                (context as FragmentActivity).supportFragmentManager,
                mutableListOf<Pair<String, () -> Unit>>().apply {
                    add(
                        Pair(
                            ContextProvider.getGlobalApplication().getString(R.string.copy), {
                                if (content != null) {
                                    ClipboardUtils.clipboardCopyText(context, content)
                                    ToastUtils.show(
                                        context,
                                        ContextProvider.getGlobalApplication()
                                            .getString(R.string.record_content_has_been_copied)
                                    )
                                }
                            }
                        )
                    )

                    add(
                        Pair(
                            ContextProvider.getGlobalApplication().getString(R.string.delete), {
                                onDeleteClickListener?.invoke(record)
                            }
                        )
                    )
                }
            )
        }
    }

    //局部刷新
    fun remove(recordId: String) {
        // 记录原始数据列表
        val oldList = mutableListOf<Record>().apply { addAll(records) }
        // 更新数据列表
        val iterator = records.iterator()
        // Removes every record with a matching id, not only the first. When none match, the diff
        // is empty.
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.recordId == recordId) {
                iterator.remove()
            }
        }
        // 计算差异并更新 RecyclerView
        val diffResult = DiffUtil.calculateDiff(RecordDiffCallback(oldList, records), true)
        // oldList is a copy taken before the change, so DiffUtil can compare the before and after
        // lists, with move detection on.
        diffResult.dispatchUpdatesTo(this)
        // Date headers and the time line depend on the neighbouring rows, so all rows are rebound.
        notifyItemRangeChanged(0, records.size)
    }


    /**
     * A null list is ignored. New records are appended after the existing ones.
     */
    fun add(newDataList: List<Record>?) {
        if (newDataList == null) return
        // 记录原始数据列表
        val oldList = mutableListOf<Record>().apply { addAll(records) }
        // 更新数据列表
        records.addAll(newDataList)
        // 计算差异并更新 RecyclerView
        val diffResult = DiffUtil.calculateDiff(RecordDiffCallback(oldList, records), true)
        diffResult.dispatchUpdatesTo(this)
        // Date headers and the time line depend on the neighbouring rows, so all rows are rebound.
        notifyItemRangeChanged(0, records.size)
    }

    /**
     * A null list is ignored, but an empty list clears every row.
     */
    fun update(newDataList: List<Record>?) {
        if (newDataList == null) return
        // 记录原始数据列表
        val oldList = mutableListOf<Record>().apply { addAll(records) }
        // 更新数据列表
        records.clear()
        records.addAll(newDataList)
        // 计算差异并更新 RecyclerView
        val diffResult = DiffUtil.calculateDiff(RecordDiffCallback(oldList, records), true)
        diffResult.dispatchUpdatesTo(this)
        // Date headers and the time line depend on the neighbouring rows, so all rows are rebound.
        notifyItemRangeChanged(0, records.size)
    }

    //局部刷新
    fun updateRecord(record: Record) {
        // 记录原始数据列表
        val oldList = mutableListOf<Record>().apply { addAll(records) }
        // 更新数据列表
        for (index in records.indices) {
            // Only the first record with the same id is replaced. When none match, the list is
            // unchanged. Unlike the other three methods, this one does not rebind all rows
            // afterwards.
            if (record.recordId == records[index].recordId) {
                records[index] = record
                break
            }
        }
        // 计算差异并更新 RecyclerView
        val diffResult = DiffUtil.calculateDiff(RecordDiffCallback(oldList, records), true)
        diffResult.dispatchUpdatesTo(this)
    }

}
