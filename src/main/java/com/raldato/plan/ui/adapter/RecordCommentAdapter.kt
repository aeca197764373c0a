/*
 * Shows the comments on one record in a RecyclerView, one row per RecordComment. Each row gets the
 * commenter's info, and the replied-to user's if there is one, from UserState. It then writes a
 * single text line: names, separator, colon, then the comment text with plan links made tappable.
 * planId and groupId are copied into each holder when it is created, and groupId being non-null
 * switches name lookup to group aliases. Each holder keeps its pending load in loadDisposable.
 * That load is cancelled on rebind and on recycle, so a late result cannot draw onto a reused row.
 */
package com.raldato.plan.ui.adapter

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.emoji.widget.EmojiAppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.data.bean.RecordComment
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.data.state.UserState
import com.raldato.plan.utils.ContentLinkUtils
import com.raldato.plan.utils.PlanUtils
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.SpanUtils
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.subscribeBy

class RecordCommentAdapter(val context: Context) :
        RecyclerView.Adapter<RecordCommentAdapter.CommentVH>() {

    /**
     * Read only in onCreateViewHolder, so holders created before a later change keep the old
     * value.
     */
    var planId: String? = null

    /**
     * A non-null value makes every holder created afterwards treat its comments as group comments.
     */
    var groupId: String? = null

    var onCommentClick: ((RecordComment) -> Unit)? = null

    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    private val data: MutableList<RecordComment> = mutableListOf()

    override fun getItemCount() = data.size

    /**
     * The list is copied, so later changes to the caller's list do not affect the adapter; null
     * leaves it empty.
     */
    fun setData(list: List<RecordComment>?) {
        data.clear()
        list?.let { data.addAll(it) }
    }

    override fun onBindViewHolder(holder: CommentVH, position: Int) {
        holder.bindData(data[position])
    }

    /**
     * Cancels a load still in flight so its onNext cannot write into a row that has moved to
     * another comment.
     */
    override fun onViewRecycled(holder: CommentVH) {
        holder.loadDisposable?.dispose()
        holder.loadDisposable = null
        super.onViewRecycled(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentVH {
        val root = inflater.inflate(R.layout.item_record_comment_layout, parent, false)

        val holder = CommentVH(root)
        holder.planId = planId
        holder.groupId = groupId
        holder.initView()

        return holder
    }

    /**
     * Inner so the click listener can read the adapter's data and onCommentClick.
     */
    inner class CommentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var planId: String? = null
        var groupId: String? = null
        var loadDisposable: Disposable? = null

        /**
         * Names and the colon share one highlight colour; the separator and second name are
         * appended only when toUser is non-null.
         */
        private fun bindComment(comment: RecordComment, user: UserInfo, toUser: UserInfo?, isGroup: Boolean) {
            val commentView = itemView.findViewById<EmojiAppCompatTextView>(R.id.tv_content)
            val utils = SpanUtils
                    .with(commentView)
                    .append(getShowName(isGroup, user)).setForegroundColor(0xff605eff.toInt())
            toUser?.let {
                utils.append(" 回复 ")
                        .append(getShowName(isGroup, it)).setForegroundColor(0xff605eff.toInt())
            }
            utils.append("：").setForegroundColor(0xff605eff.toInt())
                    .append(ContentLinkUtils.handlePlanLink(context, comment.commentText))
                    .create()
            // Without LinkMovementMethod the clickable spans from handlePlanLink would show but
            // not react to taps.
            itemView.findViewById<EmojiAppCompatTextView>(R.id.tv_content).movementMethod = LinkMovementMethod.getInstance()
        }

        /**
         * In a group the alias for this group wins, then the nickname, then an empty string;
         * outside a group the plan decides the shown name.
         */
        private fun getShowName(isGroup: Boolean, user: UserInfo): String? {
            return if (isGroup)
                UserState.getAliasByUidAndGroupId(user, groupId)
                        ?: user.nickname ?: ""
            else PlanUtils.getPlanShowName(planId, user)
        }

        /**
         * Disposing first drops any earlier load for this holder, so only the latest comment's
         * users are drawn.
         */
        fun bindData(comment: RecordComment) {
            loadDisposable?.dispose()
            val toUserId = comment.toUid
            val isGroup = groupId != null
            // A toUid that is null, empty, or the text "null" in any case is treated as no reply
            // target.
            if (!toUserId.isNullOrEmpty()
                    && !toUserId.equals("null", true)) {
                // zip waits for both users and emits them as a pair. comment.uid!! throws if the
                // comment has no uid.
                loadDisposable = Flowables.zip(UserState.loadUserInfo(comment.uid!!, isGroup), UserState.loadUserInfo(toUserId, isGroup))
                        .compose(RxSchedulers.flowableIoToMain())
                        .subscribeBy(
                                onError = {
                                    it.printStackTrace()
                                },
                                onNext = {
                                    bindComment(comment, it.first, it.second, isGroup)
                                }
                        )
            } else {
                loadDisposable = UserState.loadUserInfo(comment.uid!!, isGroup)
                        .compose(RxSchedulers.flowableIoToMain())
                        .subscribeBy(
                                onError = {
                                    it.printStackTrace()
                                },
                                onNext = {
                                    bindComment(comment, it, null, isGroup)
                                }
                        )
            }
        }

        /**
         * adapterPosition is negative when the holder is no longer bound to a row, so the click is
         * ignored rather than indexing data.
         */
        fun initView() {
            itemView.setOnClickListener {
                val pos = adapterPosition
                if (pos < 0) return@setOnClickListener
                val comment = data[pos]
                onCommentClick?.invoke(comment)
            }
        }


    }
}
