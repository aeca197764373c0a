/*
 * Binds a list of check-in records to a RecyclerView and shows each one on a vertical time line
 * with date headers, content, images, audio, location, progress, likes and comments. The adapter
 * owns a single mutable list. Each mutation (add, remove, update, updateRecord) copies that list
 * first, changes it, and then diffs the copy against it with DiffUtil to dispatch item changes.
 * Each view holder parses the record's attributes JSON on every bind, compares the record with the
 * previous one to decide which date header to show, and fills nested like and comment lists
 * through its own adapters. User actions leave through the nullable callback fields that the host
 * sets, and a long press opens an option sheet whose entries depend on ownership and manager
 * status.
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
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.util.dp
import com.effective.android.base.util.safeSubscribeBy
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import com.effective.android.base.view.roundimage.RoundedImageView
import com.xiaofeng.flowlayoutmanager.Alignment
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager

import io.reactivex.disposables.Disposable
import java.util.Calendar

/**
 * The context is used for strings, the nested adapters, image preview and the option sheet;
 * showMoreOption casts it to FragmentActivity, so long press requires an activity of that type.
 */
class AllUserRecordAdapter(private val context: Context) :
    RecyclerView.Adapter<AllUserRecordAdapter.PlanRecordVH>() {

    /**
     * Backing list for every position; only the methods below change it, and each of them notifies
     * the adapter through a diff.
     */
    private val dataList: MutableList<Record> = mutableListOf()
    /**
     * Host callbacks for item actions; when a field is left null, the matching tap or option does
     * nothing.
     */
    var onDeleteClickListener: ((Record) -> Unit)? = null
    var onReportClickListener: ((Record) -> Unit)? = null
    /**
     * The Lottie view is handed over together with the record so the host can play the like
     * animation on the tapped item.
     */
    var onLikeClickListener: ((Record, LottieAnimationView) -> Unit)? = null
    /**
     * onCommentClickListener always receives null as the comment because it fires from the item's
     * comment button; onMyCommentClickListener receives the tapped comment from the nested list.
     */
    var onCommentClickListener: ((Record, RecordComment?) -> Unit)? = null
    var onMyCommentClickListener: ((Record, RecordComment?) -> Unit)? = null
    /**
     * Read at bind time for the comment adapter and when the long press checks manager status, so
     * set it before binding to take effect.
     */
    var groupId: String? = null

    /**
     * Resolved once on first access and kept for the adapter's lifetime; falls back to an empty
     * string when no user id is available.
     */
    private val myUid: String by lazy {
        UserManager.userId ?: ""
    }

    /**
     * Returns the live backing list, so changing it directly bypasses the diff notifications the
     * other methods send.
     */
    fun getData(): MutableList<Record> {
        return dataList
    }

    /**
     * Appends to the end; for example, 10 existing records plus 5 new ones diff into 5 insertions
     * at positions 10 to 14.
     */
    fun add(newDataList: MutableList<Record>?) {
        newDataList ?: return
        // A snapshot is needed because DiffUtil compares old against new; diffing the list against
        // itself would dispatch no changes.
        val oldList = mutableListOf<Record>()
        oldList.addAll(dataList)
        dataList.addAll(newDataList)
        // The second argument turns on move detection in DiffUtil.
        val diff = DiffUtil.calculateDiff(RecordDiffCallback(oldList, dataList), true)
        diff.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Returns the record just above a position, or null at position 0 or out of range; bindData
     * uses it to decide the date headers.
     */
    fun getPre(position: Int): Record? {
        val index = position - 1
        if (index >= 0 && index < dataList.size) {
            return dataList[index]
        }
        return null
    }

    /**
     * True only for the final adapter position, for example position 4 when 5 records are held.
     */
    fun isLast(position: Int): Boolean {
        return itemCount - 1 == position
    }

    override fun onBindViewHolder(holder: PlanRecordVH, position: Int) {
        holder.bindData(dataList[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanRecordVH {
        return PlanRecordVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.widget_plan_clock_detail_layout, parent, false)
        )
    }

    /**
     * Removes every record with a matching id, not just the first one; an unknown id leaves the
     * list unchanged.
     */
    fun remove(recordId: String) {
        val oldList = mutableListOf<Record>()
        oldList.addAll(dataList)
        val iterator = dataList.iterator()
        while (iterator.hasNext()) {
            val data = iterator.next()
            if (data.recordId == recordId) {
                iterator.remove()
            }
        }
        val diff = DiffUtil.calculateDiff(RecordDiffCallback(oldList, dataList), true)
        diff.dispatchUpdatesTo(this)

    }

    /**
     * Replaces the whole list; a null argument is ignored, while an empty list clears all items.
     */
    fun update(newDataList: MutableList<Record>?) {
        newDataList ?: return
        val oldList = mutableListOf<Record>()
        oldList.addAll(dataList)
        dataList.clear()
        dataList.addAll(newDataList)
        val diff = DiffUtil.calculateDiff(RecordDiffCallback(oldList, dataList), true)
        diff.dispatchUpdatesTo(this)
    }

    /**
     * Swaps in the given record at the first position whose recordId matches; when no record
     * matches, the list stays as it was.
     */
    fun updateRecord(record: Record) {
        val oldList = mutableListOf<Record>()
        oldList.addAll(dataList)
        // The labelled run lets return@lit leave forEachIndexed after the first match; setting an
        // element in place is not a structural change, so the iteration does not throw.
        run lit@{
            dataList.forEachIndexed { index, value ->
                if (record.recordId == value.recordId) {
                    dataList[index] = record
                    return@lit
                }
            }
        }
        val diff = DiffUtil.calculateDiff(RecordDiffCallback(oldList, dataList), true)
        diff.dispatchUpdatesTo(this)
    }

    /**
     * Inner class so it can reach the adapter's list, listeners, groupId and myUid; the nested
     * adapters are created lazily once per holder and reused across binds.
     */
    inner class PlanRecordVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // The group user load of the record bound last; a new bind cancels it.
        private var groupUserDisposable: Disposable? = null

        private val commentAdapter: RecordCommentAdapter by lazy {
            RecordCommentAdapter(context)
        }

        private val likeAdapter: RecordLikeAdapter by lazy {
            RecordLikeAdapter(context)
        }

        /**
         * Every view is reset on each bind, because holders are recycled and would otherwise keep
         * state from an earlier record.
         */
        fun bindData(data: Record, position: Int) {
            // Attributes are stored as a JSON string and parsed on each bind; when parsing yields
            // null, content, location and images fall back to empty or hidden.
            val attributes = GsonUtils.getObj(data.attributes, RecordAttributes::class.java)
            itemView.findViewById<PContentTextView>(R.id.tv_content).setText(attributes?.content)
            itemView.findViewById<TextView>(R.id.tv_time)
                .setText(DateUtils.formatUnixTime(data.createTime, "HH:mm"))
            // Type 0 counts as success and its icon stays hidden; any other type, or missing
            // attributes, shows the failure icon, although bindPlanAndUser hides it again when the
            // record has plan info.
            val isSuccess = attributes != null && attributes.type == 0

            if (isSuccess) {
                itemView.findViewById<ImageView>(R.id.iv_record_state)
                    .setImageResource(R.drawable.ic_plan_record_success)
                itemView.findViewById<ImageView>(R.id.iv_record_state).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_record_state)
                    .setImageResource(R.drawable.ic_plan_record_failure)
                itemView.findViewById<ImageView>(R.id.iv_record_state).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.tv_location).text = attributes?.poi
            itemView.findViewById<TextView>(R.id.tv_location).visibility =
                if (TextUtils.isEmpty(attributes?.poi)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            // The progress label appears only when a target count exists, for example a percentStr
            // of 45 becomes the plan_progress string formatted with 45%.
            attributes?.planTargetCount?.let {
                itemView.findViewById<TextView>(R.id.tv_countdown_target).visibility =
                    View.VISIBLE
                val percentStr = it.percentStr
                itemView.findViewById<TextView>(R.id.tv_countdown_target).text =
                    context.getString(R.string.plan_progress, "$percentStr%")
            } ?: run {
                itemView.findViewById<TextView>(R.id.tv_countdown_target).visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.tv_location).text = attributes?.poi
            //设置时间
            val calendar = Calendar.getInstance()
            // A null clockInDate falls back to epoch 0; the date comes from the device default
            // calendar and time zone.
            calendar.timeInMillis = data.clockInDate ?: 0
            itemView.findViewById<TextView>(R.id.tv_year).text =
                context.getString(R.string.d_year, calendar.get(Calendar.YEAR))
            // Month is zero-based in Calendar, so the 5th of January formats as 01.05.
            itemView.findViewById<TextView>(R.id.tv_date).text = String.format(
                "%02d.%02d",
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )

            val pre = getPre(position)
            // The year label appears only at a year boundary between neighbours, so the first item
            // never shows it.
            itemView.findViewById<TextView>(R.id.tv_year).visibility =
                if (pre != null && !DateUtils.isSameYear(pre.clockInDate, data.clockInDate)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            // The first item always shows its date; a record on the same day as the one above
            // hides the date and gets a 6dp top margin to stay visually grouped.
            val showDate = pre == null || !DateUtils.isSameDay(pre.clockInDate, data.clockInDate)
            (itemView.findViewById<LinearLayout>(R.id.date_layout).layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                topMargin = if (showDate) 0 else 6.dp()
            }
            itemView.findViewById<TextView>(R.id.tv_date).visibility =
                if (showDate) View.VISIBLE else View.GONE

            // Each thumbnail opens the preview at its own index; the listeners read the attributes
            // parsed in this bind.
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

            // bindAudioData both fills the audio view and reports whether the record has audio,
            // and that result decides visibility.
            itemView.findViewById<RecordAudioView>(R.id.record_audio_view).visibility =
                if (itemView.findViewById<RecordAudioView>(R.id.record_audio_view)
                    .bindAudioData(attributes)
                ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            //竖线
            itemView.findViewById<View>(R.id.view_time_line).visibility =
                if (isLast(position)) View.INVISIBLE else View.VISIBLE

            // The text is read from the view at press time, and delete appears by default only
            // when the record belongs to the current user.
            itemView.setOnLongClickListener {
                val tv = itemView.findViewById<PContentTextView>(R.id.tv_content)
                val content = tv?.text?.toString() ?: ""
                showMoreOption(data, content, myUid == data.userId)
                return@setOnLongClickListener true
            }

            itemView.findViewById<FrameLayout>(R.id.fl_like).setOnClickListener {
                onLikeClickListener?.invoke(data, itemView.findViewById(R.id.lottie))
            }
            itemView.findViewById<TextView>(R.id.tv_comment).setOnClickListener {
                onCommentClickListener?.invoke(data, null)
            }
            itemView.findViewById<RelativeLayout>(R.id.tv_comment_icon).setOnClickListener {
                onCommentClickListener?.invoke(data, null)
            }
            //绑定头像和星球内容
            bindPlanAndUser(data, itemView)

            //绑定点赞数据
            bindLikeData(data.zan, itemView)
            //绑定评论数据
            bindCommentData(data, itemView)

            bindDivider(data, itemView)
        }

        /**
         * The divider between the like row and the comment list shows only when both lists are
         * non-empty.
         */
        private fun bindDivider(data: Record, view: View) {
            if (data.zan.isNullOrEmpty() || data.ping.isNullOrEmpty()) {
                view.findViewById<ImageView>(R.id.iv_divider).visibility = View.GONE
            } else {
                view.findViewById<ImageView>(R.id.iv_divider).visibility = View.VISIBLE
            }
        }

        /**
         * A null or empty URL hides the image, so with two images the third slot ends up GONE.
         */
        private fun ImageView.loadImage(url: String?) {
            if (url.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                Sdks.imageLoader.load(this, url)
            }
        }

        /**
         * The attributes object is stored as the layout's tag, so a posted size calculation can
         * tell whether the holder was rebound in the meantime.
         */
        private fun bindImageData(attributes: RecordAttributes?, view: View) {
            val size = attributes?.imageMedias?.size ?: 0
            view.findViewById<LinearLayout>(R.id.img_layout).tag = attributes
            // A single image gets a fixed 135 by 185 dp portrait frame, and the other two slots
            // are hidden.
            if (size == 1) {
                view.findViewById<RoundedImageView>(R.id.iv_0).layoutParams.apply {
                    width = 135.dp()
                    height = 185.dp()
                }.let {
                    view.findViewById<RoundedImageView>(R.id.iv_0).layoutParams = it
                }
                view.findViewById<RoundedImageView>(R.id.iv_0).visibility = View.VISIBLE
                view.findViewById<RoundedImageView>(R.id.iv_1).visibility = View.GONE
                view.findViewById<RoundedImageView>(R.id.iv_2).visibility = View.GONE
                view.findViewById<RoundedImageView>(R.id.iv_0).loadImage(
                    attributes?.imageMedias?.getOrNull(0)?.thumbUrl
                )

            } else if (size > 1) {
                // Posting waits until the layout has a measured width, and the tag check below
                // drops the work if another record was bound in between.
                view.findViewById<LinearLayout>(R.id.img_layout).post {
                    if (view.findViewById<LinearLayout>(R.id.img_layout).tag !== attributes) return@post
                    // Three squares share the width minus two 4dp gaps, for example a width of
                    // 1000px with 4dp equal to 12px gives (1000 - 24) / 3 = 325px per side.
                    val sideLength =
                        (view.findViewById<LinearLayout>(R.id.img_layout).width - 4.dp() * 2) / 3
                    view.findViewById<RoundedImageView>(R.id.iv_0).resetSize(sideLength)
                    view.findViewById<RoundedImageView>(R.id.iv_1).resetSize(sideLength)
                    view.findViewById<RoundedImageView>(R.id.iv_2).resetSize(sideLength)

                    view.findViewById<RoundedImageView>(R.id.iv_0)
                        .loadImage(attributes?.imageMedias?.getOrNull(0)?.thumbUrl)
                    view.findViewById<RoundedImageView>(R.id.iv_1)
                        .loadImage(attributes?.imageMedias?.getOrNull(1)?.thumbUrl)
                    view.findViewById<RoundedImageView>(R.id.iv_2)
                        .loadImage(attributes?.imageMedias?.getOrNull(2)?.thumbUrl)
                }
            } else {
                view.findViewById<RoundedImageView>(R.id.iv_0).visibility = View.GONE
                view.findViewById<RoundedImageView>(R.id.iv_1).visibility = View.GONE
                view.findViewById<RoundedImageView>(R.id.iv_2).visibility = View.GONE
            }
        }

        /**
         * Reassigns layoutParams after changing them so the view requests a new layout with the
         * new size.
         */
        private fun View.resetSize(sideLength: Int) {
            layoutParams.apply {
                width = sideLength
                height = sideLength
            }.let {
                this.layoutParams = it
            }
        }

        /**
         * Builds preview items from the original URLs with thumbnails kept alongside; nothing
         * opens when there are no image media or the context is not an Activity.
         */
        private fun imagePreview(attributes: RecordAttributes?, currentPos: Int) {
            val imageDatas = attributes?.imageMedias?.map {
                ImageData().apply {
                    imageUri = it.originUrl
                    imagePath = it.originUrl
                    imageThumbUrl = it.thumbUrl
                }
            }
            val topActivity = context
            if (imageDatas != null && topActivity is Activity) {
                ImagePreviewActivity.start(topActivity, imageDatas, currentPos)
            }
        }

        //绑定点赞数据
        @SuppressLint("NotifyDataSetChanged")
        private fun bindLikeData(list: MutableList<RecordLike>?, view: View) {
            // The like icon turns red when any like in the list carries the current user's uid.
            val myLike = list?.firstOrNull {
                it.uid == myUid
            }
            if (myLike != null) {
                view.findViewById<ImageView>(R.id.iv_like)
                    .setImageResource(R.drawable.ic_plan_like_red)
            } else {
                view.findViewById<ImageView>(R.id.iv_like)
                    .setImageResource(R.drawable.ic_plan_like)
                // The Lottie view is hidden only in the not-liked branch; when liked, its
                // visibility is left as the host's animation set it.
                view.findViewById<LottieAnimationView>(R.id.lottie).visibility = View.GONE
            }

            val tvLike = view.findViewById<TextView>(R.id.tv_like)
            // The count shows the list size, which is 0 when the list is null.
            tvLike.text = "${list?.size ?: 0}"

            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_like)

            if (list.isNullOrEmpty()) {
                recyclerView.visibility = View.GONE
                view.findViewById<ImageView>(R.id.iv_small_like).visibility = View.GONE
            } else {
                recyclerView.visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.iv_small_like).visibility = View.VISIBLE
            }
            // Attaches the flow layout and adapter once per nested RecyclerView; later binds only
            // swap the data.
            if (recyclerView.adapter == null) {
                val flowLayoutManager = FlowLayoutManager()
                flowLayoutManager.isAutoMeasureEnabled = true
                flowLayoutManager.alignment = Alignment.LEFT
                recyclerView.layoutManager = flowLayoutManager
                recyclerView.adapter = likeAdapter
            }
            likeAdapter.setData(list)
            likeAdapter.notifyDataSetChanged()
        }

        //绑定评论数据
        @SuppressLint("NotifyDataSetChanged")
        private fun bindCommentData(data: Record, view: View) {

            // Comments come from the record's ping list; an empty or null list hides the list and
            // its small icon.
            val comment = data.ping
            if (comment.isNullOrEmpty()) {
                view.findViewById<RecyclerView>(R.id.recycler_view_comment).visibility = View.GONE
                view.findViewById<ImageView>(R.id.iv_small_comment).visibility = View.GONE
            } else {
                view.findViewById<RecyclerView>(R.id.recycler_view_comment).visibility =
                    View.VISIBLE
                view.findViewById<ImageView>(R.id.iv_small_comment).visibility = View.VISIBLE
            }
            val rvComment = view.findViewById<RecyclerView>(R.id.recycler_view_comment)
            //绑定评论item数据
            commentAdapter.planId = data.planId
            commentAdapter.groupId = groupId
            if (rvComment.adapter == null) {
                rvComment.layoutManager = LinearLayoutManager(context)
                rvComment.adapter = commentAdapter
            }
            //绑定评论数据
            commentAdapter.onCommentClick = {
                onMyCommentClickListener?.invoke(data, it)
            }

            commentAdapter.setData(comment)
            commentAdapter.notifyDataSetChanged()
        }

        //绑定头像和星球内容
        @SuppressLint("SetTextI18n")
        private fun bindPlanAndUser(data: Record, view: View) {
            // Cancels the previous avatar load first, so a late result for an earlier record
            // cannot overwrite this holder's group avatar.
            groupUserDisposable?.dispose()
            data.planInfo?.let { planInfo ->
                view.findViewById<TextView>(R.id.tv_user).maxWidth = 300f.dp()
                view.findViewById<ImageView>(R.id.iv_record_state).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_user).text = data.planInfo?.title
                // The plan's assetId is converted to Int and used as the key into
                // HomeState.assetMap, and that asset's URL becomes the avatar image.
                val asset = HomeState.assetMap[planInfo.assetId?.toInt()]
                ImageLoadUtils.loadImage(
                    view.findViewById<ImageView>(R.id.iv_user),
                    asset?.url
                )
                // Requires a non-null userId whenever plan info is present; the load is subscribed
                // on IO and delivers results on the main thread, and each emission reloads the
                // group avatar.
                groupUserDisposable = UserState.loadGroupUser(data.userId!!).compose(RxSchedulers.flowableIoToMain()).safeSubscribeBy(
                    onNext = { groupUser ->
                        ImageLoadUtils.loadImage(view.findViewById(R.id.iv_group), groupUser.avatar)
                    }
                )
            } ?: run {
                // Without plan info, the title and the plan avatar are cleared so recycled views
                // show no stale plan.
                view.findViewById<TextView>(R.id.tv_user).text = null
                ImageLoadUtils.loadImage(view.findViewById<ImageView>(R.id.iv_user), null)
            }
        }

        /**
         * Own records offer copy and delete; others' records offer copy and report, plus delete
         * when the current user manages the group.
         */
        fun showMoreOption(data: Record, content: String?, isMySelf: Boolean) {
            val copyEntry =
                Pair<String, () -> Unit>(context.getString(R.string.copy)) l@{
                    // A null content closes the sheet without copying or showing the toast.
                    if (content == null) {
                        return@l
                    }
                    ClipboardUtils.clipboardCopyText(context, content)
                    ToastUtils.show(context, context.getString(R.string.copy_success))
                }

            val reportEntry =
                Pair<String, () -> Unit>(context.getString(R.string.report)) { onReportClickListener?.invoke(data) }

            val deleteEntry =
                Pair<String, () -> Unit>(context.getString(R.string.delete)) { onDeleteClickListener?.invoke(data) }

            // Manager status is looked up for the adapter's groupId at press time, so a null or
            // unknown group means no delete option for others' records.
            val groupInfo = UserState.getUserGroupInfo(groupId)
            val isManage = groupInfo?.isManager == true

            if (isMySelf) {
                SimpleOptionSheetDialog.show(
                    (context as FragmentActivity).supportFragmentManager,
                    mutableListOf(copyEntry, deleteEntry)
                )
            } else {
                SimpleOptionSheetDialog.show(
                    (context as FragmentActivity).supportFragmentManager,
                    if (isManage) {
                        mutableListOf(copyEntry, deleteEntry, reportEntry)
                    } else {
                        mutableListOf(copyEntry, reportEntry)
                    }
                )
            }
        }
    }
}
