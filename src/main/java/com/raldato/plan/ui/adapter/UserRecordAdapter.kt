/*
 * Shows one user's records as a date-grouped timeline in a RecyclerView. Each row shows the text,
 * time, location, images, audio, plan, likes and comments of one record. The adapter keeps its own
 * list. Each mutator copies the old list, changes the live one, and lets DiffUtil send the row
 * changes. PlanRecordVH.bindData fills a row and looks at the previous record through getPre to
 * decide the year and date headers, and at isLast to decide the timeline line. Taps and long
 * presses are passed to nullable callback properties set by the host; a long press opens an option
 * sheet whose entries depend on authorship and on manager status in groupId.
 */
package com.raldato.plan.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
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
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.activity.ImagePreviewActivity
import com.raldato.plan.ui.widget.PContentTextView
import com.raldato.plan.ui.widget.RecordAudioView
import com.raldato.plan.utils.ClipboardUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.dp
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import com.effective.android.base.view.roundimage.RoundedImageView
import com.xiaofeng.flowlayoutmanager.Alignment
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager

import java.util.ArrayList
import java.util.Calendar

/**
 * The context is used for inflating nested adapters, clipboard, toasts and image preview; the
 * long-press sheet casts it to FragmentActivity, so that is a precondition for long presses.
 */
class UserRecordAdapter(private val context: Context) :
    RecyclerView.Adapter<UserRecordAdapter.PlanRecordVH>() {
    /**
     * The lazy delegate reads the account uid once, at first use, and returns that cached value
     * for the life of this adapter.
     */
    private val myUid: String by lazy {
        Sdks.account.uid
    }
    /**
     * The single source of rows; only add, remove, update and updateRecord change it, each
     * followed by a DiffUtil dispatch so the RecyclerView stays in step with it.
     */
    private val dataList = mutableListOf<Record>()

    /**
     * Passed to every comment adapter on bind, and looked up in UserState to decide whether the
     * long-press sheet offers delete on other people's records.
     */
    var groupId: String? = null

    /**
     * Exposes the same list object as a read-only view, so a caller holding it sees later changes.
     */
    val data: List<Record>
        get() = dataList

    /**
     * All callbacks are invoked with ?., so leaving one null makes the matching action do nothing.
     */
    var onReportClickListener: ((record: Record) -> Unit)? = null
    var onDeleteClickListener: ((record: Record) -> Unit)? = null
    /**
     * The LottieAnimationView of the tapped row is handed over so the host can play the like
     * animation on it.
     */
    var onLikeClickListener: ((record: Record, view: LottieAnimationView) -> Unit)? = null
    /**
     * The comment is null when the row's comment button is tapped, and set when a comment by
     * another user is tapped.
     */
    var onCommentClickListener: ((currentRecord: Record, comment: RecordComment?) -> Unit)? = null

    /**
     * Invoked when a comment written by the current user is clicked.
     */
    var onMyCommentClickListener: ((currentRecord: Record, comment: RecordComment?) -> Unit)? =
        null

    /**
     * Appends in order; null is ignored, an empty list yields an empty diff.
     */
    fun add(newDataList: List<Record>?) {
        if (newDataList == null) return
        // The snapshot must be a separate list; diffing the live list against itself would report
        // no change and the new rows would never appear.
        val oldData = mutableListOf<Record>()
        oldData.addAll(this.dataList)
        dataList.addAll(newDataList)
        val diffResult =
            DiffUtil.calculateDiff(RecordDiffCallback(oldData, dataList), true)
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount() = dataList.size

    /**
     * For position 0 the index is -1 and getOrNull returns null, which bindData reads as "no
     * previous record".
     */
    fun getPre(position: Int): Record? {
        return dataList.getOrNull(position - 1)
    }

    fun isLast(position: Int): Boolean {
        return itemCount - 1 == position
    }

    /**
     * Binding reads the neighbour through getPre, so a row's headers depend on the record before
     * it as well as its own.
     */
    override fun onBindViewHolder(holder: PlanRecordVH, position: Int) {
        val record = dataList[position]
        holder.bindData(record, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanRecordVH {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.widget_plan_clock_detail_layout, parent, false)
        return PlanRecordVH(itemView)
    }

    /**
     * Every record with the given id is removed, duplicates included; an unknown id leaves the
     * list unchanged and dispatches nothing.
     */
    fun remove(recordId: String) {
        val oldData = mutableListOf<Record>()
        oldData.addAll(this.dataList)
        // An explicit iterator is used so items can be removed while walking the list.
        val iter = dataList.iterator()
        while (iter.hasNext()) {
            val item = iter.next()
            if (item.recordId == recordId) {
                iter.remove()
            }
        }
        val diffResult =
            DiffUtil.calculateDiff(RecordDiffCallback(oldData, dataList), true)
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Replaces the whole list; an empty list clears all rows, while null keeps the current rows.
     */
    fun update(newDataList: List<Record>?) {
        if (newDataList == null) return
        val oldData = mutableListOf<Record>()
        oldData.addAll(this.dataList)
        dataList.clear()
        dataList.addAll(newDataList)
        val diffResult =
            DiffUtil.calculateDiff(RecordDiffCallback(oldData, dataList), true)
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Only the first record with a matching id is replaced; if none matches, the list stays the
     * same.
     */
    fun updateRecord(record: Record) {
        val oldData = mutableListOf<Record>()
        oldData.addAll(this.dataList)
        for (index in dataList.indices) {
            if (record.recordId == dataList[index].recordId) {
                dataList[index] = record
                break
            }
        }
        val diffResult =
            DiffUtil.calculateDiff(RecordDiffCallback(oldData, dataList), true)
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Inner so that binding can read the adapter's context, myUid, groupId, callbacks and getPre.
     * Each holder creates its own like and comment adapters at first use and keeps them across
     * rebinds.
     */
    inner class PlanRecordVH(view: View) : RecyclerView.ViewHolder(view) {
        private val likeAdapter by lazy {
            RecordLikeAdapter(context)
        }
        private val commentAdapter by lazy {
            RecordCommentAdapter(context)
        }

        @SuppressLint("NotifyDataSetChanged")
        private fun bindCommentData(
            record: Record, view: View
        ) {
            // "ping" holds the record's comments; the comment list and its small icon share one
            // visibility, GONE for null or empty.
            val data = record.ping
            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_comment)
            val visibility = if (data.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            recyclerView.visibility = visibility
            view.findViewById<ImageView>(R.id.iv_small_comment).visibility = visibility
            commentAdapter.planId = record.planId
            commentAdapter.groupId = groupId
            // The layout manager and adapter are attached only once per RecyclerView; later binds
            // just swap data.
            if (recyclerView.adapter == null) {
                recyclerView.layoutManager = LinearLayoutManager(context)
                recyclerView.adapter = commentAdapter
            }
            // Reassigned on every bind so the lambda captures the record now bound. A comment
            // whose uid equals myUid goes to onMyCommentClickListener, any other to
            // onCommentClickListener.
            commentAdapter.onCommentClick = { comment ->
                if (comment.uid != myUid) {
                    onCommentClickListener?.invoke(
                        record, comment
                    )
                } else {
                    onMyCommentClickListener?.invoke(
                        record, comment
                    )
                }
            }
            commentAdapter.setData(data)
            commentAdapter.notifyDataSetChanged()
        }

        private fun bindDivider(record: Record, view: View) {
            // The divider between likes and comments shows only when both lists are non-empty.
            if (record.zan.isNullOrEmpty() || record.ping.isNullOrEmpty()) {
                view.findViewById<ImageView>(R.id.iv_divider).visibility = View.GONE
            } else {
                view.findViewById<ImageView>(R.id.iv_divider).visibility = View.VISIBLE
            }
        }

        private fun bindImageData(attributes: RecordAttributes?, view: View) {
            val imageSize = attributes?.imageMedias?.size ?: 0
            // The tag marks which attributes this row was last bound with; the posted layout code
            // below checks it.
            view.findViewById<LinearLayout>(R.id.img_layout).tag = attributes
            // One image gets a fixed 135 by 185 dp slot; the other two slots are hidden.
            if (imageSize == 1) {
                val layoutParams = view.findViewById<RoundedImageView>(R.id.iv_0).layoutParams
                layoutParams.width = 135.dp()
                layoutParams.height = 185.dp()
                view.findViewById<RoundedImageView>(R.id.iv_0).layoutParams = layoutParams
                view.findViewById<RoundedImageView>(R.id.iv_0).visibility = View.VISIBLE
                view.findViewById<RoundedImageView>(R.id.iv_1).visibility = View.GONE
                view.findViewById<RoundedImageView>(R.id.iv_2).visibility = View.GONE
                loadImage(
                    view.findViewById(R.id.iv_0), attributes?.imageMedias?.getOrNull(0)?.thumbUrl
                )
            } else if (imageSize > 1) {
                // The img_layout width is read inside post() so it is taken after layout. A holder
                // bound before its first measure would otherwise see a width of 0.
                view.findViewById<LinearLayout>(R.id.img_layout).post {
                    // Identity check: if the holder was rebound to another record before this
                    // runnable ran, the tag differs and the stale runnable exits without touching
                    // the views.
                    if (view.findViewById<LinearLayout>(R.id.img_layout).tag !== attributes) return@post
                    val layoutWidth = view.findViewById<LinearLayout>(R.id.img_layout).width
                    val imgMarginWidth = 4.dp()
                    // Three square slots with two 4 dp gaps. Example: width 1000 px at density 3
                    // gives a 12 px gap, so (1000 - 24) / 3 = 325 px per side, by integer
                    // division.
                    val imgSize = (layoutWidth - 2 * imgMarginWidth) / 3

                    resetSize(view.findViewById(R.id.iv_0), imgSize)
                    resetSize(view.findViewById(R.id.iv_1), imgSize)
                    resetSize(view.findViewById(R.id.iv_2), imgSize)

                    // loadImage hides any slot without a URL, so with two images the third slot
                    // ends up GONE.
                    loadImage(
                        view.findViewById(R.id.iv_0),
                        attributes?.imageMedias?.getOrNull(0)?.thumbUrl
                    )
                    loadImage(
                        view.findViewById(R.id.iv_1),
                        attributes?.imageMedias?.getOrNull(1)?.thumbUrl
                    )
                    loadImage(
                        view.findViewById(R.id.iv_2),
                        attributes?.imageMedias?.getOrNull(2)?.thumbUrl
                    )
                }
            } else {
                // No media, or null attributes, hides all three slots.
                view.findViewById<RoundedImageView>(R.id.iv_0).visibility = View.GONE
                view.findViewById<RoundedImageView>(R.id.iv_1).visibility = View.GONE
                view.findViewById<RoundedImageView>(R.id.iv_2).visibility = View.GONE
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        private fun bindLikeData(data: List<RecordLike>?, view: View) {
            // Non-null when the current user is among the likers, which selects the red icon.
            val isMyZan =
                data?.firstOrNull { it.uid == myUid }
            if (isMyZan != null) {
                view.findViewById<ImageView>(R.id.iv_like).setImageResource(R.drawable.ic_plan_like_red)
            } else {
                view.findViewById<ImageView>(R.id.iv_like).setImageResource(R.drawable.ic_plan_like)
                // The Lottie view is hidden only in the not-liked branch; in the liked branch its
                // visibility is left as it was.
                view.findViewById<LottieAnimationView>(R.id.lottie).visibility = View.GONE
            }
            // The count shows the list size, with 0 for null.
            view.findViewById<TextView>(R.id.tv_like).text = (data?.size ?: 0).toString()
            val readyVisible = data == null || data.isEmpty()
            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_like)
            if (readyVisible) {
                recyclerView.visibility = View.GONE
                view.findViewById<ImageView>(R.id.iv_small_like).visibility = View.GONE
            } else {
                recyclerView.visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.iv_small_like).visibility = View.VISIBLE
            }
            if (recyclerView.adapter == null) {
                // The flow layout wraps liker entries left-aligned across lines; it is set up only
                // on first bind.
                val layoutManager = FlowLayoutManager()
                layoutManager.setAutoMeasureEnabled(true)
                layoutManager.setAlignment(Alignment.LEFT)
                recyclerView.layoutManager = layoutManager
                recyclerView.adapter = likeAdapter
            }
            likeAdapter.setData(data)
            likeAdapter.notifyDataSetChanged()
        }

        private fun bindPlan(record: Record, view: View) {
            val planInfo = record.planInfo
            if (planInfo != null) {
                view.findViewById<TextView>(R.id.tv_user).text = record.planInfo?.title

                val assetMap = HomeState.assetMap

                // The avatar comes from HomeState.assetMap keyed by the plan's assetId converted
                // to Int; a missing key or null assetId gives a null URL.
                val userAvatar = assetMap[planInfo.assetId?.toInt()]
                ImageLoadUtils.loadImage(
                    view.findViewById<ImageView>(R.id.iv_user), userAvatar?.url
                )
            } else {
                // Text and image are cleared so a recycled row does not keep the previous record's
                // plan.
                view.findViewById<TextView>(R.id.tv_user).text = null
                ImageLoadUtils.loadImage(view.findViewById<ImageView>(R.id.iv_user), null)
            }
        }

        /**
         * Each media item becomes an ImageData with the original URL as both URI and path and the
         * thumbnail URL as thumb; index is the tapped slot.
         */
        private fun imagePreview(attributes: RecordAttributes?, index: Int) {
            val imageDataArray = attributes?.imageMedias?.map {
                ImageData().apply {
                    imageUri = it.originUrl
                    imagePath = it.originUrl
                    imageThumbUrl = it.thumbUrl
                }
            }
            // Preview starts only when media exist and the context is an Activity.
            if (imageDataArray != null && context is Activity) {
                ImagePreviewActivity.start(
                    context,
                    ArrayList(imageDataArray),
                    index
                )
            }
        }

        private fun loadImage(imageView: ImageView, obj: String?) {
            // A null or empty URL hides the view instead of loading.
            if (obj.isNullOrEmpty()) {
                imageView.visibility = View.GONE
            } else {
                imageView.visibility = View.VISIBLE
                Sdks.imageLoader.load(imageView, obj)
            }
        }

        private fun resetSize(view: View, value: Int) {
            val layoutParams = view.layoutParams
            layoutParams.width = value
            layoutParams.height = value
            view.layoutParams = layoutParams
        }

        fun bindData(record: Record, position: Int) {
            // The record's attributes are parsed from JSON on every bind; every use below goes
            // through ?., so missing attributes leave fields empty.
            val attributes = GsonUtils.getObj(record.attributes, RecordAttributes::class.java)
            itemView.findViewById<PContentTextView>(R.id.tv_content).text = attributes?.content
            itemView.findViewById<TextView>(R.id.tv_time).text =
                DateUtils.formatUnixTime(record.createTime, "HH:mm")
            // Type 0 hides the state icon. Any other value, null included, shows the failure icon.
            if (attributes?.type == 0) {
                itemView.findViewById<ImageView>(R.id.iv_record_state)
                    .setImageResource(R.drawable.ic_plan_record_success)
                itemView.findViewById<ImageView>(R.id.iv_record_state).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_record_state)
                    .setImageResource(R.drawable.ic_plan_record_failure)
                itemView.findViewById<ImageView>(R.id.iv_record_state).visibility = View.VISIBLE
            }

            itemView.findViewById<TextView>(R.id.tv_location).text = attributes?.poi
            // The location line is hidden when the POI text is null or empty.
            itemView.findViewById<TextView>(R.id.tv_location).visibility =
                if (TextUtils.isEmpty(attributes?.poi)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            itemView.findViewById<TextView>(R.id.tv_location).text = attributes?.poi

            val calendar = Calendar.getInstance()
            // clockInDate is read as epoch milliseconds, in the device's default time zone.
            calendar.timeInMillis = record.clockInDate

            itemView.findViewById<TextView>(R.id.tv_year).text =
                String.format(
                    ContextProvider.globalApplication.getString(R.string.s_year),
                    calendar.get(Calendar.YEAR)
                )
            // Calendar months start at 0, so one is added; 5 March becomes "03.05".
            itemView.findViewById<TextView>(R.id.tv_date).text =
                String.format(
                    "%02d.%02d",
                    (calendar.get(Calendar.MONTH) + 1),
                    calendar.get(Calendar.DAY_OF_MONTH)
                )

            val pre = getPre(position)
            // The year label shows only when a previous record exists and falls in a different
            // year; the first row never shows it.
            val isYear = pre != null && !DateUtils.isSameYear(pre.clockInDate, record.clockInDate)
            itemView.findViewById<TextView>(R.id.tv_year).visibility =
                if (isYear) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            // The first row and any row starting a new day show the date with no top margin. A row
            // on the same day as the one before hides the date and gets a 6 dp top margin.
            val isDay = pre == null || !DateUtils.isSameDay(pre.clockInDate, record.clockInDate)
            val lp = itemView.findViewById<LinearLayout>(R.id.date_layout).layoutParams
            if (lp is ViewGroup.MarginLayoutParams) {
                lp.topMargin = if (isDay) 0 else 6.dp()
            }
            itemView.findViewById<TextView>(R.id.tv_date).visibility =
                if (isDay) View.VISIBLE else View.GONE
            // Click listeners are set again on each bind so they use this record's attributes, not
            // a recycled row's.
            itemView.findViewById<RoundedImageView>(R.id.iv_0).setOnClickListener {
                imagePreview(attributes, 0)
            }
            itemView.findViewById<RoundedImageView>(R.id.iv_1).setOnClickListener {
                imagePreview(attributes, 1)
            }
            itemView.findViewById<RoundedImageView>(R.id.iv_2).setOnClickListener {
                imagePreview(attributes, 2)
            }
            bindImageData(attributes, itemView)
            itemView.findViewById<RecordAudioView>(R.id.record_audio_view)
                .apply {
                    // The audio view's own bind result decides whether it is shown.
                    val isVisible = bindAudioData(attributes)
                    itemView.findViewById<RecordAudioView>(R.id.record_audio_view).visibility =
                        if (isVisible) View.VISIBLE else View.GONE
                }

            // INVISIBLE, not GONE, hides the timeline line under the last row while keeping its
            // space.
            itemView.findViewById<View>(R.id.view_time_line).visibility =
                if (isLast(position)) View.INVISIBLE else View.VISIBLE

            itemView.setOnLongClickListener {
                // The text shown on screen is copied, or an empty string if none.
                val content = itemView.findViewById<PContentTextView>(R.id.tv_content)?.text?.toString() ?: ""
                showMoreOption(record,content,myUid == record.userId)
                return@setOnLongClickListener true
            }
            itemView.findViewById<FrameLayout>(R.id.fl_like).setOnClickListener {
                onLikeClickListener?.invoke(
                    record, itemView.findViewById(R.id.lottie)
                )
            }
            // The comment text and the comment icon both open a new comment, with a null comment,
            // on this record.
            itemView.findViewById<TextView>(R.id.tv_comment).setOnClickListener {
                onCommentClickListener?.invoke(
                    record, null
                )
            }
            itemView.findViewById<RelativeLayout>(R.id.tv_comment_icon).setOnClickListener {
                onCommentClickListener?.invoke(
                    record, null
                )
            }
            // Plan, likes, comments and divider are bound last; the divider reads the same zan and
            // ping lists as the two bind steps before it.
            bindPlan(record, itemView)
            val zan = record.zan
            bindLikeData(zan, itemView)
            bindCommentData(record, itemView)
            bindDivider(record, itemView)
        }

        /**
         * The author gets copy and delete. A group manager viewing someone else's record gets
         * copy, delete and report. Anyone else gets copy and report.
         */
        fun showMoreOption(record: Record, content: String?, isMySelf: Boolean) {
            val copyPair = Pair(ContextProvider.globalApplication.getString(R.string.copy)) {
                // A null content skips the copy and the toast; bindData always passes a non-null
                // string.
                if (content == null) {
                    return@Pair
                } else {
                    ClipboardUtils.clipboardCopyText(context, content)
                    ToastUtils.show(
                        context,
                        ContextProvider.globalApplication.getString(R.string.record_content_has_been_copied)
                    )
                }
            }
            val reportPair = Pair<String, () -> Unit>(ContextProvider.globalApplication.getString(R.string.report)) {
                onReportClickListener?.invoke(record)
            }
            val deletePair = Pair<String, () -> Unit>(ContextProvider.globalApplication.getString(R.string.delete)) {
                onDeleteClickListener?.invoke(record)
            }
            // A null result, or a null isManager, counts as not a manager because of the == true
            // comparison.
            val userInfo = UserState.getUserGroupInfo(groupId)
            val isAdmin = userInfo?.isManager == true
            val fm = (context as FragmentActivity).supportFragmentManager
            if (isMySelf) {
                SimpleOptionSheetDialog.show(fm, mutableListOf(copyPair, deletePair))
            } else {
                if (isAdmin) {
                    SimpleOptionSheetDialog.show(fm, mutableListOf(copyPair, deletePair, reportPair))
                } else {
                    SimpleOptionSheetDialog.show(fm, mutableListOf(copyPair, reportPair))
                }
            }


        }
    }



}
