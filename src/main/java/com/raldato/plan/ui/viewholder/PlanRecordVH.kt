/*
 * Binds one clock-in record into a PlanClockDetailView. It shows content with plan links, time,
 * state icon, location, target progress, date header, up to three images, audio, likes and
 * comments, and a long-press option sheet. Every user action goes to callbacks on the owning
 * PlanRecordAdapter, found through bindingAdapter. The header row shows either the record's plan
 * (TYPE_MY_DIARY) or its author, loaded asynchronously. The author's uid is kept in the view tag,
 * and the bind callbacks drop any reply for a different uid. Callers set planId and groupId before
 * binding; they decide the displayed names, the comment adapter's context and the manager rights.
 */
package com.raldato.plan.ui.viewholder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.ImageData
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordAttributes
import com.raldato.plan.data.bean.RecordLike
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.activity.ImagePreviewActivity
import com.raldato.plan.ui.adapter.PlanRecordAdapter
import com.raldato.plan.ui.adapter.RecordCommentAdapter
import com.raldato.plan.ui.adapter.RecordLikeAdapter
import com.raldato.plan.ui.popup.ScorePopupWindow
import com.raldato.plan.ui.widget.LinkMovementClickMethod
import com.raldato.plan.ui.widget.PContentTextView
import com.raldato.plan.ui.widget.PlanClockDetailView
import com.raldato.plan.ui.widget.RecordAudioView
import com.raldato.plan.utils.ContentLinkUtils
import com.raldato.plan.utils.PlanUtils
import com.raldato.plan.vm.UidProvider
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.dp
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import com.xiaofeng.flowlayoutmanager.Alignment
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager
import io.reactivex.rxkotlin.subscribeBy
import java.util.Calendar

/**
 * One record of PlanRecordAdapter. Clicks go to the adapter's listeners; the user row shows the
 * group alias (groupId set) or the name in the plan (planId set), the diary shows the plan instead.
 */
class PlanRecordVH(private val view: PlanClockDetailView, private val planInfo: PlanInfo?) :
    RecyclerView.ViewHolder(view) {

    var planId: String? = null
    var groupId: String? = null
    val context: Context = view.context

    private val myUid by lazy(UidProvider)
    /**
     * Created once per holder and attached to the nested lists on the first bind, then reused
     * across later binds.
     */
    private val likeAdapter by lazy { RecordLikeAdapter(context) }
    private val commentAdapter by lazy { RecordCommentAdapter(context) }

    private val adapter: PlanRecordAdapter? get() = bindingAdapter as? PlanRecordAdapter

    /**
     * Fetches the user again from the server so later binds show the new name and avatar.
     */
    fun updateUserInfo(uid: String) {
        // A holder with a groupId reloads the user as a group member; otherwise it uses the plain
        // user lookup.
        val source = if (groupId != null) Repository.get().getUserInGroup(uid) else Repository.get().getUser(uid)
        // it!! turns a null user into an error that goes to PrintStackTraceOnError. IgnoreUserInfo
        // discards a loaded user, so this call never rebinds the view itself.
        source.map { it!! }.compose(RxSchedulers.flowableIoToMain())
            .subscribeBy(onError = PrintStackTraceOnError, onNext = IgnoreUserInfo)
    }

    fun bindData(record: Record, position: Int) {
        // attr may be null; every field below then falls back to hidden or empty.
        val attr = record.loadAttributes()
        view.findViewById<PContentTextView>(R.id.tv_content).apply {
            text = ContentLinkUtils.handlePlanLink(context, attr?.content)
            movementMethod = LinkMovementClickMethod.getInstance()
            visibility = if (TextUtils.isEmpty(attr?.content)) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_time).text = DateUtils.formatUnixTime(record.createTime, "HH:mm")
        view.findViewById<ImageView>(R.id.iv_record_state).apply {
            // Only type 0 hides the state icon. Any other type, or no attributes, shows the
            // failure icon.
            setImageResource(if (attr?.type == 0) R.drawable.ic_plan_record_success else R.drawable.ic_plan_record_failure)
            visibility = if (attr?.type == 0) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_location).apply {
            text = attr?.poi
            visibility = if (TextUtils.isEmpty(attr?.poi)) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_countdown_target).apply {
            val target = attr?.planTargetCount
            visibility = if (target != null) View.VISIBLE else View.GONE
            if (target != null) {
                text = ContextProvider.getGlobalApplication().getString(R.string.plan_progress, "${target.percentStr}%")
            }
        }
        bindDate(record, position)
        view.findViewById<View>(R.id.iv_0).setOnClickListener { imagePreview(attr, 0) }
        view.findViewById<View>(R.id.iv_1).setOnClickListener { imagePreview(attr, 1) }
        view.findViewById<View>(R.id.iv_2).setOnClickListener { imagePreview(attr, 2) }
        bindImageData(attr)
        view.findViewById<RecordAudioView>(R.id.record_audio_view).apply {
            visibility = if (bindAudioData(attr)) View.VISIBLE else View.GONE
        }
        // The last record hides its timeline segment but keeps its space, so rows stay aligned.
        view.findViewById<View>(R.id.view_time_line).visibility =
            if (adapter?.isLast(position) == true) View.INVISIBLE else View.VISIBLE

        // In the diary list, the header row names the record's plan; in every other list, it shows
        // the author.
        if (adapter?.type == PlanRecordAdapter.TYPE_MY_DIARY) bindPlan(record) else bindUser(record)

        view.findViewById<View>(R.id.fl_like).setOnClickListener {
            adapter?.onLikeClickListener?.invoke(record, view.findViewById<LottieAnimationView>(R.id.lottie))
        }
        val commentClick = View.OnClickListener {
            adapter?.onCommentClickListener?.invoke(record, null)
        }
        view.findViewById<View>(R.id.tv_comment).setOnClickListener(commentClick)
        view.findViewById<View>(R.id.tv_comment_icon).setOnClickListener(commentClick)
        bindLikeData(record.zan)
        bindCommentData(record)
        // The divider between likes and comments shows only when both lists have entries.
        view.findViewById<ImageView>(R.id.iv_divider).visibility =
            if (record.zan.isNullOrEmpty() || record.ping.isNullOrEmpty()) View.GONE else View.VISIBLE

        view.setOnLongClickListener {
            // Copy uses the content as displayed after link handling, not the raw attribute text.
            showMoreOption(record, attr, view.findViewById<PContentTextView>(R.id.tv_content).text?.toString())
            true
        }
    }

    private fun bindDate(record: Record, position: Int) {
        val calendar = Calendar.getInstance()
        // clockInDate is in milliseconds; the date header is read from it, not from createTime.
        calendar.timeInMillis = record.clockInDate
        view.findViewById<TextView>(R.id.tv_year).text = String.format(
            ContextProvider.getGlobalApplication().getString(R.string.s_year), calendar.get(Calendar.YEAR)
        )
        // Calendar months start at 0, so a month value of 2 with day 5 prints "03.05".
        view.findViewById<TextView>(R.id.tv_date).text =
            String.format("%02d.%02d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
        val pre = adapter?.getPre(position)
        // The year shows only when the previous record falls in a different year, so the first
        // record never shows it.
        view.findViewById<TextView>(R.id.tv_year).visibility =
            if (pre != null && !DateUtils.isSameYear(pre.clockInDate, record.clockInDate)) View.VISIBLE else View.GONE
        // A row starts a new day when it has no previous record or the previous one is on another
        // day. Rows that continue the same day hide the date and get a 6dp top margin.
        val isDayStart = pre == null || !DateUtils.isSameDay(pre.clockInDate, record.clockInDate)
        (view.findViewById<LinearLayout>(R.id.date_layout).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
            if (isDayStart) 0 else 6.dp()
        view.findViewById<TextView>(R.id.tv_date).visibility = if (isDayStart) View.VISIBLE else View.GONE
    }

    private fun bindUser(record: Record) {
        val uid = record.userId ?: return
        // The tag is set before the async load so the bind callback's uid check matches this
        // record and rejects replies meant for an earlier bind.
        view.tag = uid
        val bind: (com.raldato.plan.data.bean.UserInfo) -> Unit =
            if (groupId != null) BindUserByGroupAlias(view, this) else BindUserByPlanName(view, this)
        UserState.loadUserInfo(uid, groupId != null)
            .compose(RxSchedulers.flowableIoToMain())
            .subscribeBy(onError = PrintStackTraceOnError, onNext = bind)
    }

    private fun bindPlan(record: Record) {
        // Clearing the tag makes any pending user reply from an earlier bind fail its uid check,
        // so it cannot overwrite the plan title.
        view.tag = null
        val plan = record.planInfo ?: return
        view.findViewById<TextView>(R.id.tv_user).text = plan.title
        val asset = HomeState.getAssetMap()[plan.assetId?.toIntOrNull()]
        ImageLoadUtils.loadImage(view.findViewById(R.id.iv_user), asset?.url)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun bindLikeData(likes: List<RecordLike>?) {
        // Liked means some like carries my uid; a null list counts as not liked.
        val liked = likes?.any { it.uid == myUid } == true
        view.findViewById<ImageView>(R.id.iv_like)
            .setImageResource(if (liked) R.drawable.ic_plan_like_red else R.drawable.ic_plan_like)
        // The animation view is hidden only when not liked. When liked, it is left as the like
        // listener set it.
        if (!liked) view.findViewById<View>(R.id.lottie).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_like).text = (likes?.size ?: 0).toString()
        val rv = view.findViewById<RecyclerView>(R.id.recycler_view_like)
        val shown = if (likes.isNullOrEmpty()) View.GONE else View.VISIBLE
        rv.visibility = shown
        view.findViewById<View>(R.id.iv_small_like).visibility = shown
        // The layout manager and adapter are set only once per nested list; later binds only swap
        // the data.
        if (rv.adapter == null) {
            rv.layoutManager = FlowLayoutManager().apply {
                setAutoMeasureEnabled(true)
                setAlignment(Alignment.LEFT)
            }
            rv.adapter = likeAdapter
        }
        likeAdapter.setData(likes)
        likeAdapter.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun bindCommentData(record: Record) {
        val comments = record.ping
        val rv = view.findViewById<RecyclerView>(R.id.recycler_view_comment)
        val shown = if (comments.isNullOrEmpty()) View.GONE else View.VISIBLE
        rv.visibility = shown
        view.findViewById<View>(R.id.iv_small_comment).visibility = shown
        // The holder's planId takes precedence over the record's own planId.
        commentAdapter.planId = planId ?: record.planId
        commentAdapter.groupId = groupId
        if (rv.adapter == null) {
            rv.layoutManager = LinearLayoutManager(context)
            rv.adapter = commentAdapter
        }
        // Reassigned on every bind so comment taps refer to the record currently shown. My own
        // comments go to a separate listener.
        commentAdapter.onCommentClick = { comment ->
            if (comment.uid == myUid) {
                adapter?.onMyCommentClickListener?.invoke(record, comment)
            } else {
                adapter?.onCommentClickListener?.invoke(record, comment)
            }
        }
        commentAdapter.setData(comments)
        commentAdapter.notifyDataSetChanged()
    }

    private fun bindImageData(attr: RecordAttributes?) {
        val medias = attr?.imageMedias
        val images = listOf(R.id.iv_0, R.id.iv_1, R.id.iv_2).map { view.findViewById<ImageView>(it) }
        // No images hides all three slots. One image shows a single 135×185dp tile. Two or more
        // use equal squares.
        when (medias?.size ?: 0) {
            0 -> images.forEach { it.visibility = View.GONE }
            1 -> {
                // The single image keeps a fixed portrait size regardless of the row width.
                images[0].resetSize(135.dp(), 185.dp())
                images[0].loadImage(medias?.getOrNull(0)?.thumbUrl)
                images[1].visibility = View.GONE
                images[2].visibility = View.GONE
            }
            else -> {
                val layout = view.findViewById<View>(R.id.img_layout)
                // After layout, so the row width is known: three squares with two 4dp gaps.
                layout.post {
                    // For example, a 1000 px row with 4dp equal to 12 px gives (1000 − 24) / 3 =
                    // 325 px squares.
                    val size = (layout.width - 4.dp() * 2) / 3
                    images.forEachIndexed { i, image ->
                        image.resetSize(size, size)
                        // With two images, the third getOrNull is null, so loadImage hides that
                        // slot.
                        image.loadImage(medias?.getOrNull(i)?.thumbUrl)
                    }
                }
            }
        }
    }

    private fun ImageView.resetSize(width: Int, height: Int) {
        // Reassigning layoutParams makes the view request a new layout with the new size.
        val lp = layoutParams
        lp.width = width
        lp.height = height
        layoutParams = lp
    }

    private fun ImageView.loadImage(url: String?) {
        // A missing or empty url hides the slot instead of showing a blank image.
        if (url.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            ImageLoadUtils.loadImage(this, url)
        }
    }

    private fun imagePreview(attr: RecordAttributes?, index: Int) {
        // The preview gets full-size originUrl images and thumbnails. It opens at the tapped
        // index, and nothing happens when there are no images.
        val list = attr?.imageMedias?.map {
            ImageData().apply {
                imageUri = it.originUrl
                imagePath = it.originUrl
                imageThumbUrl = it.thumbUrl
            }
        } ?: return
        if (context is Activity) ImagePreviewActivity.start(context, list, index)
    }

    /**
     * Long press: copy for everyone; edit and delete on my own record; delete for a group manager;
     * report on others'; score for the supervisor of a supervise plan.
     */
    private fun showMoreOption(record: Record, attr: RecordAttributes?, content: String?) {
        // The option sheet needs a FragmentActivity. In any other context, the long press is still
        // consumed but shows nothing.
        val activity = context as? FragmentActivity ?: return
        val app = ContextProvider.getGlobalApplication()
        val isMine = record.userId == myUid
        // True only when the group info for this groupId reports the user as a manager.
        val isManager = UserState.getUserGroupInfo(groupId)?.isManager == true
        val options = mutableListOf<Pair<String, () -> Unit>>()
        options.add(Pair(app.getString(R.string.copy), CopyRecordTextAction(content, this)))
        // Edit is offered only on my own record and only when the adapter has a modify listener.
        adapter?.onModifyClickListener?.takeIf { isMine }?.let { modify ->
            options.add(Pair(app.getString(R.string.edit)) { modify(record) })
        }
        if (isMine || isManager) {
            options.add(Pair(app.getString(R.string.delete)) { adapter?.onDeleteClickListener?.invoke(record) })
        }
        // Report is offered only on other users' records, and only when a report listener is set.
        if (!isMine) {
            adapter?.onReportClickListener?.let { report ->
                options.add(Pair(app.getString(R.string.report)) { report(record) })
            }
        }
        val plan = planInfo
        val score = adapter?.onSuperviseScoreListener
        // Score needs all four conditions: a plan was given, it is a supervise plan, the record is
        // someone else's, and a score listener is set.
        if (plan != null && plan.type == PlanUtils.TYPE_SUPERVISE && !isMine && score != null) {
            options.add(Pair("评分") {
                val supervise = attr?.supervise
                // An earlier star value passes through only when it is above 0; otherwise null is
                // passed.
                ScorePopupWindow(context, plan.iAmExecutor(), supervise?.superviseSet == true,
                    supervise?.superviseStar?.takeIf { it > 0 }).apply {
                    starClick = {
                        dismiss()
                        score(record, it)
                    }
                }.showAsDropDown(view.findViewById(R.id.tv_time))
            })
        }
        // Options show in the order added: copy, edit, delete, report, score.
        SimpleOptionSheetDialog.show(activity.supportFragmentManager, options)
    }
}
