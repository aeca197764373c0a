/*
 * Shows the paged records that one group member has posted, opened through start() with a group id
 * and the member's info as intent extras. onCreate wires the list and the adapter's action
 * callbacks, subscribes to the view model's results and requests the first page, then asks for a
 * feed ad. Taps on like, comment, delete and report go to the view model, and the records it
 * publishes come back into the adapter. An idle scroll near the end of the list requests the next
 * page, and hasMore follows the size of each page that arrives. Lifecycle callbacks pause, resume
 * and destroy the adapter's ad, and onPause also stops audio playback.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.R
import com.raldato.plan.ad.FeedAdConfig
import com.raldato.plan.ad.FeedAdManager
import com.raldato.plan.audio.player.AudioPlayManager
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordComment
import com.raldato.plan.data.bean.team.MemberUserInfo
import com.raldato.plan.Sdks
import com.raldato.plan.ui.adapter.PlanRecordAdapter
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.dialog.CommentInputDialogV2
import com.raldato.plan.ui.dialog.CommentOptionSheetDialog
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.utils.ClipboardUtils
import com.raldato.plan.vm.UserRecordVM
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.LogUtils

/**
 * 查看用户发布的点滴
 **/
@SuppressLint("NotifyDataSetChanged")
class UserRecordsActivity : CommonVmActivity<UserRecordVM>(){

    private val adapter: PlanRecordAdapter by lazy {
        PlanRecordAdapter(this, 3)
    }

    private val layout: LinearLayoutManager by lazy {
        LinearLayoutManager(this)
    }

    /**
     * The group id and member info are read lazily from the intent; start() refuses to launch
     * without them, which the non-null assertions below depend on.
     */
    private val gid by lazy { intent.getStringExtra(EXTRA_GROUP_ID) }
    private val userInfo by lazy { intent.getSerializableExtra(EXTRA_USER_INFO) as? MemberUserInfo }
    private val myUid by lazy { Sdks.account.uid }
    /**
     * Page 1 is loaded by loadGroupUserRecord; each further request increments this before sending
     * it, so the second request asks for page 2.
     */
    var page = 1

    /**
     * Becomes false only when a non-empty next page has fewer than 10 items; null or empty pages
     * leave it unchanged.
     */
    var hasMore = true

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<FrameLayout>(R.id.rl_top).visibility = View.GONE

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = layout
            this.adapter = this@UserRecordsActivity.adapter
        }
        // The title uses the member's name from memberAttributes when present, otherwise the
        // nickname, followed by the localized suffix string.
        findViewById<TextView>(R.id.tv_title).text = buildString {
            append(userInfo!!.memberAttributes?.name ?: userInfo!!.nickname)
            append(ContextProvider.getGlobalApplication().getString(R.string.userrecordsactivity_clock_in_record_of))
        }
        adapter.groupId = gid

        adapter.setOnDeleteClickListener {
            showDeleteRecordDialog(it)
        }
        adapter.setOnReportClickListener {
            viewModel.reportRecord(it)
        }

        adapter.setOnLikeClickListener { r, view ->
            viewModel.clickLike(r)

            // The check runs right after clickLike is sent: if no zan entry carries the current
            // uid, the tap is taken as a new like and the animation view is shown and played;
            // otherwise the view is hidden.
            if (r.zan?.firstOrNull { it.uid == myUid } == null) {
                view.visibility = View.VISIBLE
                view.playAnimation()
            } else
                view.visibility = View.GONE
        }

        adapter.setOnCommentClickListener { r, c ->
            showCommentInputDialog(r, c)
        }
        adapter.setOnMyCommentClickListener { r, c ->
            showDeleteCommentDialog(r, c)
        }

        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                //当前列表为空时 不回调
                if (recyclerView.adapter == null || recyclerView.adapter!!.itemCount == 0) {
                    return
                }

                // Only a scroll that has settled can trigger loading, so one fling sends at most
                // one request.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return
                }

                val lastVisiblePosition = layout.findLastVisibleItemPosition()
                LogUtils.i("UserRecordsActivity","lastVisiblePosition:${lastVisiblePosition}layout.itemCount:${layout.itemCount}")
                // A request is sent when the last visible position is within the final two items:
                // with 20 items, position 18 triggers it and position 17 does not.
                if (lastVisiblePosition >= layout.itemCount - 2 && hasMore) {
                    page++
                    viewModel.loadGroupUserRecordMorePage(gid!!, page, userInfo!!.uid!!)
                }
            }

        })
    }

    private fun initViewModel() {
        // The first page is requested before the observers are registered; LiveData keeps its
        // latest value and delivers it to an observer once that observer becomes active.
        viewModel.loadGroupUserRecord(gid!!, userInfo!!.uid!!)
        viewModel.loadGroupUserRecordLd.observe(this, Observer {
            // First-page results go to update, and hasMore is not changed here.
            adapter.update(it)
        })

        viewModel.loadGroupUserRecordMorePageLd.observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                // A full page of 10 keeps paging on, while 7 items turns it off.
                hasMore = it.size >= 10
                adapter.add(it)
            }
        })

        viewModel.likeLd.observe(this, Observer {
            // A null value is treated as a failed like and shows a toast; otherwise the returned
            // record is passed to updateRecord.
            if (it == null) {
                ToastUtils.show(this,
                    ContextProvider.getGlobalApplication().getString(
                        R.string.like_fail
                    )
                )
                return@Observer
            }
            adapter.updateRecord(it)
        })
        viewModel.deleteLikeLd.observe(this, Observer {
            // A failed unlike is ignored without any message, unlike a failed like.
            if (it == null)
                return@Observer
            adapter.updateRecord(it)
        })

        viewModel.commentLd.observe(this, Observer {
            if (it == null) {
                ToastUtils.show(this,
                    ContextProvider.getGlobalApplication().getString(
                        R.string.comment_fail
                    )
                )
                return@Observer
            }
            adapter.updateRecord(it)
        })

        viewModel.deleteCommentLd.observe(this, Observer {
            if (it == null)
                return@Observer
            adapter.updateRecord(it)
        })

        // A non-null value is the deleted record, which is removed from the adapter; null shows
        // the failure toast.
        viewModel.deleteRecordLd.observe(this, Observer {
            if (it != null) {
                ToastUtils.show(this,
                    ContextProvider.getGlobalApplication().getString(
                        R.string.delete_success
                    )
                )
                adapter.remove(it)
            } else {
                ToastUtils.show(this,
                    ContextProvider.getGlobalApplication().getString(
                        R.string.delete_fail
                    )
                )
            }
        })


    }


    /** 加载信息流广告 */
    private fun loadFeedAd() {
        Log.d("FeedAdPage", "UserRecordsActivity loadFeedAd")
        // The load callback is wrapped in runOnUiThread before it touches the adapter. The ad may
        // be null, and that null is still passed to setFeedAd.
        FeedAdManager.load(this) { ad ->
            runOnUiThread {
                // The insert position is read from FeedAdConfig each time an ad result arrives,
                // not once at startup.
                val insertIndex = FeedAdConfig.read(this).insertIndex
                Log.d("FeedAdPage", "UserRecordsActivity feedAd result hasAd=${ad != null} insertIndex=$insertIndex")
                adapter.setFeedAd(ad, insertIndex)
            }
        }
    }

    private fun showCommentInputDialog(record: Record, comment: RecordComment?) {
        // The tapped comment, which may be null, is handed to both the dialog and
        // viewModel.comment together with the entered text.
        CommentInputDialogV2(this,comment).apply {
            setOnSendCommentListener {
                viewModel.comment(record, comment, it)
            }
            show()
        }
    }
    private fun showDeleteCommentDialog(record: Record, myComment: RecordComment) {
        CommentOptionSheetDialog().apply {
            show(supportFragmentManager, "comment_option")
            setOnDeleteClick {
                viewModel.deleteComment(record, myComment)
            }
            setOnCopyClick {
                // Copying needs no server call, so it only writes the comment text to the
                // clipboard and confirms with a toast.
                ClipboardUtils.clipboardCopyText(this@UserRecordsActivity, myComment.commentText)
                ToastUtils.show(this@UserRecordsActivity,this@UserRecordsActivity.getString(R.string.copy_success))
            }
        }
    }

    /**
     * 展示删除记录弹窗
     * */
    private fun showDeleteRecordDialog(record: Record) {
        DefaultAlertDialog(
            this, ContextProvider.getGlobalApplication().getString(R.string.sure_delete_record)
        ).apply {
            setRightClickListener {
                // Deletion asserts the record has a planId; a record without one throws here.
                viewModel.deletePlanRecord(record.planId!!, record)
            }
        }.show()
    }



    override fun getLayoutRes(): Int {
        return R.layout.activity_plan_records
    }

    override fun getViewModelClass(): Class<UserRecordVM> {
        return UserRecordVM::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Views and adapter callbacks are set up before any data is requested, so results from the
        // view model always find a configured adapter.
        initView()
        initViewModel()
        loadFeedAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.destroyFeedAd()
    }

    override fun onPause() {
        super.onPause()
        AudioPlayManager.getInstance().stop(false)
        adapter.pauseFeedAd()
    }

    override fun onResume() {
        super.onResume()
        adapter.resumeFeedAd()
    }

    companion object {
        private const val EXTRA_GROUP_ID = "extra_group_id"
        private const val EXTRA_USER_INFO = "extra_user_info"

        /**
         * Returns without doing anything when the context, the member info, its uid or the group
         * id is null, so the activity never starts without these extras.
         */
        fun start(context: Context?, info: MemberUserInfo?, groupId: String?) {
            if (context == null)
                return
            if (info?.uid == null || groupId == null)
                return

            context.startActivity(
                Intent(context,
                    UserRecordsActivity::class.java
                ).apply {
                    putExtra(EXTRA_USER_INFO, info)
                    putExtra(EXTRA_GROUP_ID, groupId)
                })
        }

    }

}
