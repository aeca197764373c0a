/*
 * Shows the current user's own records as a paged list that can be searched, liked, commented on
 * and deleted. onCreate sets up the list and adapter callbacks, then the search and toolbar
 * listeners, then the view model observers, and initViewModel requests page 1. The fields page,
 * hasMore, loading and search hold paging state shared by the scroll listener, the search text
 * watcher and the loadMyRecordLd observer. Adapter callbacks open dialogs whose actions call the
 * view model. Results come back through LiveData observers that update adapter rows or show a
 * toast.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.R
import com.raldato.plan.audio.player.AudioPlayManager
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordComment
import com.raldato.plan.ui.adapter.PlanRecordAdapter
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.dialog.CommentInputDialogV2
import com.raldato.plan.ui.dialog.CommentOptionSheetDialog
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.ui.widget.SearchViewGroup
import com.raldato.plan.utils.ClipboardUtils
import com.raldato.plan.vm.MyDayRecordVM
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.LogUtils

@SuppressLint("NotifyDataSetChanged")
class MyDayRecordsActivity : CommonVmActivity<MyDayRecordVM>() {

    companion object {
        /**
         * Does nothing when context is null.
         */
        fun start(context: Context?) {
            val intent = Intent(context ?: return, MyDayRecordsActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * True while the search box holds text. The scroll listener requests no further pages while it
     * is set.
     */
    var search = false

    private val adapter by lazy { PlanRecordAdapter(this, 1) }

    private val layout by lazy { LinearLayoutManager(this) }

    /**
     * Last page requested. The scroll listener increments it before each next-page request, and
     * clearing the search resets it to 1.
     */
    var page = 1

    /**
     * Set false when a page after the first comes back empty, and set true again whenever page 1
     * arrives.
     */
    var hasMore = true

    /**
     * Blocks duplicate next-page requests. It is set only by the scroll listener and is cleared
     * when any page result arrives, including page 1.
     */
    private var loading = false

    override fun getLayoutRes() = R.layout.my_day_activity_plan_records

    override fun getViewModelClass() = MyDayRecordVM::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initListener()
        initViewModel()
    }

    override fun onPause() {
        super.onPause()
        // Stops audio playback whenever the activity leaves the foreground.
        AudioPlayManager.getInstance().stop(false)
    }

    private fun initListener() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<SearchViewGroup>(R.id.search_view_group).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Each edit that leaves text runs a new keyword search. Emptying the box reloads page
            // 1, and that page's observer then replaces the list and resets hasMore.
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty()) {
                    viewModel.loadMyAllRecordsWithKey(s.toString())
                    findViewById<SearchViewGroup>(R.id.search_view_group).clearLayout
                        ?.visibility = View.VISIBLE
                    search = true
                } else {
                    findViewById<SearchViewGroup>(R.id.search_view_group).clearLayout
                        ?.visibility = View.GONE
                    page = 1
                    viewModel.loadMyAllRecords(page)
                    search = false
                }
            }
        })
    }

    private fun initLoadMoreListener() {
        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val currentAdapter = recyclerView.adapter
                val layoutManager = (recyclerView.layoutManager) as? LinearLayoutManager
                // Paging is skipped during search and while the list is empty.
                if (!search && layoutManager != null && currentAdapter != null && currentAdapter.itemCount != 0) {
                    val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                    LogUtils.i(
                        "PlanDetailActivity",
                        "lastVisiblePosition:" + lastVisiblePosition +
                                "layout.itemCount:" + layoutManager.itemCount
                    )
                    // Load the next page once the last two items come into view.
                    if (lastVisiblePosition >= layoutManager.itemCount - 2 && hasMore && !loading) {
                        loading = true
                        // The prefix increment advances page before the call, so with page 1 this
                        // requests page 2. If that page is empty, page stays advanced, but hasMore
                        // turns false and stops further requests.
                        viewModel.loadMyAllRecords(++page)
                    }
                }
            }
        })
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layout
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        initLoadMoreListener()
        adapter.setOnLikeClickListener { record, lottie ->
            viewModel.clickLike(record)
            // Reads record.zan right after clickLike is called. When no entry carries the view
            // model's uid, the animation is shown and played. Otherwise it is hidden.
            val like = record.zan?.find { record -> record.uid == viewModel.uid }
            if (like == null) {
                lottie.visibility = View.VISIBLE
                lottie.playAnimation()
            } else {
                lottie.visibility = View.GONE
            }
        }
        adapter.setOnCommentClickListener { record, comment ->
            showCommentInputDialog(record, comment)
        }
        adapter.setOnMyCommentClickListener { record, comment ->
            showDeleteCommentDialog(record, comment)
        }
        adapter.setOnDeleteClickListener { record ->
            showDeleteRecordDialog(record)
        }
    }

    private fun initViewModel() {
        viewModel.loadMyAllRecords(page)
        // pair.first is the requested page and pair.second its records. An empty first page shows
        // the empty view. A non-empty first page replaces the list. Later pages are appended. An
        // empty later page ends paging.
        viewModel.loadMyRecordLd.observe(this) { pair ->
            loading = false
            if (pair.first == 1) hasMore = true
            if (pair.first > 1 && pair.second.isEmpty()) hasMore = false
            // Here the list is hidden and the empty view shown. No branch below makes them visible
            // again.
            if (pair.first == 1 && pair.second.isEmpty()) {
                findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                findViewById<LinearLayout>(R.id.rl_empty).visibility = View.VISIBLE
            } else if (pair.first == 1 && pair.second.isNotEmpty()) {
                // Scrolls to the top before the list contents are replaced with the fresh first
                // page.
                findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
                adapter.update(pair.second)
            } else if (pair.first > 1 && pair.second.isNotEmpty()) {
                adapter.add(pair.second)
            }
        }
        // Search results replace the whole list in one update, with no paging or empty-state
        // handling.
        viewModel.searchMyRecordLd.observe(this){ records ->
            findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
            adapter.update(records)
        }
        // A null result means the delete failed, and a non-null result is the record to drop from
        // the list.
        viewModel.deleteRecordLd.observe(this) { result ->
            if (result != null) {
                ToastUtils.show(
                    this,
                    getString(R.string.delete_success)
                )
                adapter.remove(result)
            } else {
                ToastUtils.show(
                    this,
                    getString(R.string.delete_fail)
                )
            }
        }
        viewModel.likeLd.observe(this) { result ->
            if (result == null) {
                ToastUtils.show(
                    this,
                    getString(R.string.like_fail)
                )
            } else {
                adapter.updateRecord(result)
            }
        }
        // A null result is ignored with no message, unlike likeLd, which shows a failure toast.
        viewModel.deleteLikeLd.observe(this) { result ->
            if (result != null) {
                adapter.updateRecord(result)
            }
        }
        viewModel.commentLd.observe(this) { result ->
            if (result == null) {
                ToastUtils.show(
                    this,
                    getString(R.string.comment_fail)
                )
            } else {
                adapter.updateRecord(result)
            }
        }
        viewModel.deleteCommentLd.observe(this) { result ->
            if (result != null) {
                adapter.updateRecord(result)
            }
        }
    }

    private fun showCommentInputDialog(b: Record, c: RecordComment?) {
        // The tapped comment, or null, goes both to the dialog and to viewModel.comment. The
        // outcome arrives through commentLd.
        val v = CommentInputDialogV2(this, c).apply {
            setOnSendCommentListener { s ->
                viewModel.comment(b, c, s)
            }
        }
        v.show()
    }

    private fun showDeleteCommentDialog(b: Record, c: RecordComment) {
        val dialog = CommentOptionSheetDialog()
        // The delete and copy handlers are attached right after the sheet is shown. The sheet's
        // fragment manager tag is comment_option.
        dialog.show(supportFragmentManager, "comment_option")
        dialog.setOnDeleteClick {
            viewModel.deleteComment(b, c)
        }
        dialog.setOnCopyClick {
            // Copies the tapped comment's text and confirms with a toast. No view model call is
            // made.
            ClipboardUtils.clipboardCopyText(this, c.commentText)
            ToastUtils.show(
                this,
                getString(R.string.copy_success)
            )
        }
    }

    private fun showDeleteRecordDialog(b: Record) {
        val alertDialog =
            DefaultAlertDialog(this, getString(R.string.sure_delete_record)).apply {
                // Only the right button triggers deletion. The result comes back through
                // deleteRecordLd, which removes the row or shows a failure toast.
                setRightClickListener { v ->
                    viewModel.deletePlanRecord(b)
                }
            }
        alertDialog.show()
    }

}
