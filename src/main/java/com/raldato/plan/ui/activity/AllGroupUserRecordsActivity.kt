/*
 * Shows the posts of one group's members as a paged list, using the GroupInfo that start puts into
 * the intent. onCreate checks that group, gid and title are present, then wires the list, observes
 * the view model, registers the widget receiver and loads a feed ad, in that order. Scrolling near
 * the end asks the view model for the next page. The scroll listener and the more-page observer
 * share page and hasMore, and each view model LiveData result is passed into the adapter.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.ad.FeedAdConfig
import com.raldato.plan.ad.FeedAdManager
import com.raldato.plan.audio.player.AudioPlayManager
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordComment
import com.raldato.plan.data.bean.team.GroupInfo
import com.raldato.plan.ui.adapter.PlanRecordAdapter
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.dialog.CommentInputDialogV2
import com.raldato.plan.ui.dialog.CommentOptionSheetDialog
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.utils.ClipboardUtils
import com.raldato.plan.utils.RecordWidgetUtil
import com.raldato.plan.vm.UserRecordVM
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog

// 所有小组动态
@SuppressLint("NotifyDataSetChanged")
class AllGroupUserRecordsActivity : CommonVmActivity<UserRecordVM>() {

    companion object {
        /**
         * Returns quietly when context or group is null; otherwise the group travels under the
         * "extra_group" key that the group property reads back.
         */
        fun start(context: Context?, groupInfo: GroupInfo?) {
            if (context == null || groupInfo == null) return
            val start = Intent(context, AllGroupUserRecordsActivity::class.java)
            start.putExtra("extra_group", groupInfo)
            context.startActivity(start)
        }
    }

    private val adapter by lazy { PlanRecordAdapter(this, 2) }
    private val layout by lazy { LinearLayoutManager(this) }
    /**
     * Is null when the extra is missing or is not a GroupInfo, a case onCreate handles by
     * finishing.
     */
    private val group by lazy { intent.getSerializableExtra("extra_group") as? GroupInfo }
    private val myUid by lazy { Sdks.account.uid }
    private var createAppWidgetReceiver: BroadcastReceiver? = null

    override fun getLayoutRes() = R.layout.activity_plan_records
    override fun getViewModelClass() = UserRecordVM::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finishing before any init step keeps the later group!!, gid!! and title!! calls from
        // running with a missing value.
        if (group == null || group?.title == null || group?.gid == null) {
            finish()
            return
        }
        initView()
        initViewModel()
        initAppWidget()
        loadFeedAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.destroyFeedAd()
        // The receiver is only set once initAppWidget has run, so after an early finish in
        // onCreate nothing is unregistered.
        createAppWidgetReceiver?.let { unregisterReceiver(it) }
    }

    override fun onPause() {
        super.onPause()
        // Stops any playing audio when the screen leaves the foreground, and pauses the ad
        // alongside it.
        AudioPlayManager.getInstance().stop(false)
        adapter.pauseFeedAd()
    }

    override fun onResume() {
        super.onResume()
        adapter.resumeFeedAd()
    }

    private fun initAppWidget() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("CreateAppWidget")
        // The receiver is built for this group's gid and title and only hears broadcasts with the
        // "CreateAppWidget" action.
        createAppWidgetReceiver =
            RecordWidgetUtil.createAppWidgetReceiver(group!!.gid!!, group!!.title!!, 2)
        registerReceiver(createAppWidgetReceiver, intentFilter)
    }

    /**
     * page starts at 1 because loadAllGroupUserRecord fetches the first page; each
     * scroll-triggered request increments it before asking for the next page.
     */
    var hasMore = true
    var page = 1
    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_more).setOnClickListener { showMoreOption() }
        findViewById<ImageView>(R.id.iv_more).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.rl_top).visibility = View.GONE
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = layout
        recyclerView.adapter = adapter
        adapter.setGroupId(group!!.gid)
        adapter.setOnDeleteClickListener { showDeleteRecordDialog(it) }
        adapter.setOnReportClickListener { viewModel.reportRecord(it) }
        adapter.setOnLikeClickListener { record, lottieView ->
            viewModel.clickLike(record)
            // Reads zan before the view model result comes back. If the current uid has no like
            // yet, this click adds one, so the animation plays; otherwise the like is being
            // removed and the view is hidden.
            val myLike = record.zan?.find { it.uid == myUid }
            if (myLike == null) {
                lottieView.visibility = View.VISIBLE
                lottieView.playAnimation()
            } else {
                lottieView.visibility = View.GONE
            }
        }
        adapter.setOnCommentClickListener { record, comment ->
            showCommentInputDialog(record, comment)
        }
        adapter.setOnMyCommentClickListener { record, comment ->
            showDeleteCommentDialog(record, comment)
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Skips paging checks on an empty or missing adapter, where
                // findLastVisibleItemPosition has nothing useful to report.
                if (recyclerView.adapter == null || recyclerView.adapter!!.itemCount == 0) return
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisiblePosition = layout.findLastVisibleItemPosition()
                    LogUtils.i(
                        "AllGroupRecordsActivity",
                        "lastVisiblePosition:" + lastVisiblePosition + "layout.itemCount:" + layout.itemCount
                    )
                    // Triggers when one of the last two items is visible. For example, with 20
                    // items the threshold is 18, so stopping at position 18 or 19 requests the
                    // next page while hasMore is true.
                    if (lastVisiblePosition >= layout.itemCount - 2 && hasMore) {
                        page++
                        viewModel.loadAllGroupUserRecordMorePage(group!!.gid!!, page)
                    }
                }
            }
        })
    }

    private fun initViewModel() {
        viewModel.loadAllGroupUserRecord(group!!.gid!!)
        viewModel.loadGroupUserRecordLd.observe(this) { adapter.update(it) }
        viewModel.loadGroupUserRecordMorePageLd.observe(this) {
            // An empty or null page returns early, leaving hasMore and the list unchanged.
            if (it.isNullOrEmpty()) return@observe
            // A full page of 10 or more keeps paging on. For example, a page of 7 sets hasMore to
            // false, and the scroll listener stops asking for more.
            hasMore = it.size >= 10
            adapter.add(it)
        }
        // A null like result means failure and only shows a toast; otherwise the changed record
        // replaces its old copy in the adapter.
        viewModel.likeLd.observe(this) {
            if (it == null) {
                val LIKE_FAIL = getString(R.string.like_fail)
                ToastUtils.show(this, LIKE_FAIL)
            } else {
                adapter.updateRecord(it)
            }
        }
        // Failed like removals and failed comment deletions are ignored silently; only non-null
        // records update the list.
        viewModel.deleteLikeLd.observe(this) {
            if (it != null) {
                adapter.updateRecord(it)
            }
        }
        viewModel.commentLd.observe(this) {
            if (it == null) {
                val COMMENT_FAIL = getString(R.string.comment_fail)
                ToastUtils.show(this, COMMENT_FAIL)
            } else {
                adapter.updateRecord(it)
            }
        }
        viewModel.deleteCommentLd.observe(this) {
            if (it != null) {
                adapter.updateRecord(it)
            }
        }
        // A non-null value is the deleted record, which the adapter removes; null reports a failed
        // delete.
        viewModel.deleteRecordLd.observe(this) {
            if (it != null) {
                val DELETE_SUCCESS = getString(R.string.delete_success)
                ToastUtils.show(this, DELETE_SUCCESS)
                adapter.remove(it)
            } else {
                val DELETE_FAIL = getString(R.string.delete_fail)
                ToastUtils.show(this, DELETE_FAIL)
            }
        }
    }

    private fun loadFeedAd() {
        Log.d("FeedAdPage", "AllGroupUserRecordsActivity loadFeedAd")
        // The result is posted with runOnUiThread before touching the adapter, since the callback
        // is not assumed to arrive on the main thread. The insert index is read from FeedAdConfig
        // on each result, and a null ad is passed through as well.
        FeedAdManager.load(this) { ad ->
            runOnUiThread {
                val insertIndex = FeedAdConfig.read(this).insertIndex
                Log.d(
                    "FeedAdPage",
                    "AllGroupUserRecordsActivity feedAd result hasAd=${ad != null} insertIndex=$insertIndex"
                )
                adapter.setFeedAd(ad, insertIndex)
            }
        }
    }

    // 显示评论对话框
    private fun showCommentInputDialog(b: Record, c: RecordComment?) {
        val dialog = CommentInputDialogV2(this, c)
        dialog.setOnSendCommentListener {
            // it is the text from the dialog; c is passed on unchanged, and it is null when the
            // click carried no comment.
            viewModel.comment(b, c, it)
        }
        dialog.show()
    }

    private fun showDeleteCommentDialog(b: Record, c: RecordComment) {
        val dialog = CommentOptionSheetDialog()
        // Listeners are attached right after show; they only fire on later taps, so they are in
        // place before any click.
        dialog.show(supportFragmentManager, "comment_option")
        dialog.setOnDeleteClick {
            viewModel.deleteComment(b, c)
        }
        dialog.setOnCopyClick {
            // Copies only the comment text and confirms the copy with a toast.
            ClipboardUtils.clipboardCopyText(this, c.commentText)
            ToastUtils.show(this, getString(R.string.copy_success))
        }
    }

    //显示删除记录的对话框
    private fun showDeleteRecordDialog(b: Record) {
        val SURE_DELETE_RECORD = getString(R.string.sure_delete_record)
        val dialog = DefaultAlertDialog(this, SURE_DELETE_RECORD)
        dialog.setRightClickListener {
            // Runs only on the dialog's right button; planId!! throws if the record has no plan
            // id.
            viewModel.deletePlanRecord(b.planId!!, b)
        }
        dialog.show()
    }

    fun showMoreOption() {
        // Reads the label through the application context from ContextProvider rather than from
        // this activity.
        val setWidgetStr = ContextProvider.getGlobalApplication().getString(R.string.set_widget)
        // Each entry pairs a label with its action; the sheet shows the widget option, which asks
        // RecordWidgetUtil to set a widget for this group.
        val moreList: MutableList<Pair<String, () -> Unit>> =
            mutableListOf(
                Pair(setWidgetStr) {
                    RecordWidgetUtil.setWidget(this, group!!.gid!!, group!!.title!!, 2)
                }
            )
        SimpleOptionSheetDialog.show(supportFragmentManager, moreList)
    }
}
