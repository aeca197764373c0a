/*
 * Loads records through loadMyBbsRecords for the plan passed in, and lets the user like records,
 * comment on them, copy or delete their own comments and delete records. The plan arrives as a
 * Serializable intent extra set by start, and onCreate closes the screen when it is missing.
 * Otherwise initView wires the adapter callbacks to PlanDetailVM calls, and initViewModel starts
 * loading and observes the view model's LiveData. Each result observer passes the returned record
 * to the adapter, and the like observers also clear doingLike so the next tap is accepted.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.audio.player.AudioPlayManager
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordComment
import com.raldato.plan.ui.adapter.PlanRecordAdapter
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.dialog.CommentInputDialogV2
import com.raldato.plan.ui.dialog.CommentOptionSheetDialog
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.utils.ClipboardUtils
import com.raldato.plan.vm.PlanDetailVM
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils

@SuppressLint("NotifyDataSetChanged")
class MyPlanRecordsActivity : CommonVmActivity<PlanDetailVM>() {

    companion object {

        /**
         * Does nothing when either argument is null, so callers need no checks; the plan travels
         * under the key extra_plan, which the plan property reads back.
         */
        fun start(context: Context?, plan: PlanInfo?) {
            if (context == null || plan == null) {
                return
            }
            val intent = Intent(context, MyPlanRecordsActivity::class.java)
            intent.putExtra("extra_plan", plan)
            context.startActivity(intent)
        }
    }

    override fun getViewModelClass() = PlanDetailVM::class.java

    /**
     * Null when the extra is missing or is not a PlanInfo, because of the safe cast; onCreate
     * relies on this to close the screen.
     */
    private val plan by lazy { intent.getSerializableExtra("extra_plan") as? PlanInfo }

    private val adapter by lazy { PlanRecordAdapter(this) }

    private val layout by lazy { LinearLayoutManager(this) }

    private val myUid by lazy { Sdks.account.uid }

    var page = 1

    override fun getLayoutRes() = R.layout.activity_plan_records

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning right after finish keeps initView and initViewModel from running, since later
        // code such as showDeleteRecordDialog dereferences plan.
        if (plan == null) {
            ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.missing_plan_information))
            finish()
            return
        }
        initView()
        initViewModel()
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<FrameLayout>(R.id.rl_top).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layout
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.planInfo = plan
        // The doingLike check drops taps while a like request is pending; the likeLd and
        // deleteLikeLd observers clear the flag.
        adapter.setOnLikeClickListener { record, likeView ->
            if (!viewModel.doingLike) {
                viewModel.clickLike(record)
                // If record.zan has no entry for the current uid, the tap adds a like and the
                // animation plays; if it has one, the like is being removed and the view is
                // hidden.
                val likeMine = record.zan?.find { it.uid == viewModel.uid }
                if (likeMine == null) {
                    likeView.visibility = View.VISIBLE
                    likeView.playAnimation()
                } else {
                    likeView.visibility = View.GONE
                }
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
        viewModel.loadMyBbsRecords()
        // A null or empty list replaces the recycler with the empty-state layout; otherwise the
        // whole list goes to adapter.update.
        viewModel.recordListviewLd().observe(this) { list ->
            if (list == null || list.isEmpty()) {
                findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                findViewById<LinearLayout>(R.id.rl_empty).visibility = View.VISIBLE
            } else {
                adapter.update(list)
            }
        }

        // A non-null value is the deleted record, which the adapter removes; null is reported as a
        // failed delete.
        viewModel.deleteRecordLd().observe(this) {
            if (it != null) {
                ToastUtils.show(this, getString(R.string.delete_success))
                adapter.remove(it)
            } else {
                ToastUtils.show(this, getString(R.string.delete_fail))
            }
        }

        viewModel.likeLd().observe(this) {
            if (it != null) {
                adapter.updateRecord(it)
            } else {
                ToastUtils.show(this, getString(R.string.like_fail))
            }
            // Cleared on success and on failure alike, so a failed request does not block later
            // like taps.
            viewModel.doingLike = false
        }

        viewModel.deleteLikeLd.observe(this) {
            if (it != null) {
                adapter.updateRecord(it)
            }
            viewModel.doingLike = false
        }

        // A comment result updates only that record in the adapter; a null result shows a toast
        // and leaves the list as it was.
        viewModel.commentLd().observe(this) {
            if (it != null) {
                adapter.updateRecord(it)
            } else {
                ToastUtils.show(this, getString(R.string.comment_fail))
            }
        }

        // Unlike commentLd, a null result here is ignored and shows no toast.
        viewModel.deleteCommentLd.observe(this) {
            if (it != null) {
                adapter.updateRecord(it)
            }
        }
    }

    //显示评论输入框
    private fun showCommentInputDialog(record: Record, parentComment: RecordComment?) {
        // parentComment may be null; it goes both to the dialog and, with the typed text, to
        // viewModel.comment.
        val commentInputDialog = CommentInputDialogV2(this, parentComment)
        commentInputDialog.setOnSendCommentListener {
            viewModel.comment(record, parentComment, it)
        }
        commentInputDialog.show()
    }

    //显示删除评论弹窗
    private fun showDeleteCommentDialog(record: Record, comment: RecordComment) {
        // Shown when the user taps one of their own comments: delete sends the comment to the view
        // model, and copy puts its commentText on the clipboard.
        val dialog = CommentOptionSheetDialog()
        dialog.show(supportFragmentManager, "comment_option")
        dialog.setOnDeleteClick {
            viewModel.deleteComment(record, comment)
        }
        dialog.setOnCopyClick {
            ClipboardUtils.clipboardCopyText(this, comment.commentText)
            ToastUtils.show(this, getString(R.string.copy_success))
        }
    }

    private fun showDeleteRecordDialog(record: Record) {
        val deleteRecordTextDialog = DefaultAlertDialog(this, getString(R.string.sure_delete_record))
        deleteRecordTextDialog.setRightClickListener {
            // Runs only after the user confirms with the right button; onCreate has already
            // ensured that plan is set.
            viewModel.deletePlanRecord(plan!!.planId!!, record)
        }
        deleteRecordTextDialog.show()
    }

    /**
     * Stops any audio playback when the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        AudioPlayManager.instance.stop(false)
    }

}
