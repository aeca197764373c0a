/*
 * Shows a bottom sheet of actions for one plan and sets which rows appear from the plan's type,
 * the viewer's role, client mode and whether the plan is closed. The host supplies the plan,
 * optional extension data and callback lambdas, through the constructor and the companion show or
 * by setting the fields. initView wires every row's click handler first and then runs the
 * visibility rules, which rely on all handlers already being attached. Most rows call a host
 * callback and dismiss the sheet, while edit, invite, copy-link and moment-share act directly
 * through activities and share helpers.
 */
package com.raldato.plan.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.raldato.plan.PlanLogger
import com.raldato.plan.R
import com.raldato.plan.REQUEST_CODE_EDIT
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanExt
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.activity.CreatePlanActivity
import com.raldato.plan.ui.activity.MemberDetailActivity
import com.raldato.plan.ui.common.CommonActivity
import com.raldato.plan.utils.ClipboardUtils
import com.raldato.plan.utils.PlanUtils
import com.raldato.plan.utils.ShareUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.view.dialog.AbsSheetDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.reactivex.rxkotlin.subscribeBy

/**
 * plan drives both the visibility rules and every action; ext only matters through its isClosed
 * flag, and isClientStatus reduces the visible rows to a minimal set that includes report.
 */
class PlanMoreSheetDialog(
    val plan: PlanInfo,
    val ext: PlanExt? = null,
    val isClientStatus: Boolean = false
) : AbsSheetDialogFragment() {

    /**
     * Gives the framework a no-argument constructor for recreating the fragment; it uses an empty
     * PlanInfo, sets recreated, and leaves every callback null, so buttons tied to callbacks do
     * nothing but dismiss after a recreation.
     */
    constructor() : this(PlanInfo()) { recreated = true }

    @JvmField
    var deletePlan: (() -> Unit)? = null
    @JvmField
    var setNick: (() -> Unit)? = null
    @JvmField
    var reportPlan: (() -> Unit)? = null
    @JvmField
    var finishPlan: (() -> Unit)? = null
    @JvmField
    var restartPlan: (() -> Unit)? = null
    @JvmField
    var uploadPlan: (() -> Unit)? = null
    @JvmField
    var addWidget: (() -> Unit)? = null
    @JvmField
    var bbsPlan: (() -> Unit)? = null
    @JvmField
    var generateVideo: (() -> Unit)? = null
    fun setDeletePlan(v: (() -> Unit)?) { deletePlan = v }
    fun setSetNick(v: (() -> Unit)?) { setNick = v }
    fun setReportPlan(v: (() -> Unit)?) { reportPlan = v }
    fun setFinishPlan(v: (() -> Unit)?) { finishPlan = v }
    fun setRestartPlan(v: (() -> Unit)?) { restartPlan = v }
    fun setUploadPlan(v: (() -> Unit)?) { uploadPlan = v }
    fun setAddWidget(v: (() -> Unit)?) { addWidget = v }
    fun setBbsPlan(v: (() -> Unit)?) { bbsPlan = v }
    fun setGenerateVideo(v: (() -> Unit)?) { generateVideo = v }

    companion object {
        /**
         * Sets only the delete, nickname and report callbacks, leaving all others null, and shows
         * the sheet under the tag "PlanOptionSheetDialog".
         */
        fun show(
            fm: FragmentManager, planId: PlanInfo, delete: () -> Unit,
            setNick: () -> Unit, report: () -> Unit
        ) {
            val dialog = PlanMoreSheetDialog(planId)
            dialog.deletePlan = delete
            dialog.setNick = setNick
            dialog.reportPlan = report
            dialog.show(fm, "PlanOptionSheetDialog")
        }
    }

    override fun layout() = R.layout.dialog_plan_more_layout

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    /**
     * Sets the peek height to 60% of the screen height on each start, e.g. a 2000 px tall display
     * gives a 1200 px peek; the check skips this when the view has no View parent yet.
     */
    override fun onStart() {
        super.onStart()
        if (view?.parent is View) {
            val parent = requireView().parent as View
            val behavior = BottomSheetBehavior.from(parent)
            behavior.peekHeight = (resources.displayMetrics.heightPixels * 0.6).toInt()
        }
    }

    override fun initView() {
        // Dismisses first, then opens the editor for a result with REQUEST_CODE_EDIT, but only
        // when the context is a CommonActivity; otherwise the click just closes the sheet.
        requireView().findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            dismissAllowingStateLoss()
            (context as? CommonActivity)?.run {
                CreatePlanActivity.startEditForResult(this, plan, REQUEST_CODE_EDIT)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_invite).setOnClickListener {
            // Personal plans check local share records before inviting; other types go straight to
            // shareTruth.
            if (plan.type == PlanUtils.TYPE_PERSONAL) {
                // The subscription runs through RxSchedulers.flowableIoToMain before reaching the
                // handlers; errors are only printed, so a failed load leaves the sheet open with
                // nothing shown.
                val composite = ShareUtils.loadLocalRecords(plan.planId)
                    .compose(RxSchedulers.flowableIoToMain()).subscribeBy(onError = {
                        it.printStackTrace()
                    }, onNext = {
                        if (it.isEmpty() || Sdks.account.isVip) {
                            shareTruth()
                        } else {
                            val dialog = DefaultAlertDialog(
                                requireContext(),
                                "请升级会员",
                                "邀请好友加入个人计划，只对会员开发哦～",
                                ContextProvider.getGlobalApplication().getString(R.string.got_it),
                                ContextProvider.getGlobalApplication().getString(R.string.go_to_update_vip)
                            )
                            // The right button opens the membership page and logs the
                            // premium-detail event with source "3".
                            dialog.rightClickListener = {
                                MemberDetailActivity.start(requireContext())
                                PlanLogger.vPremiumDetail("3")
                            }
                            dialog.show()
                        }
                    })
                (activity as? CommonActivity)?.addDispose(composite)
            } else {
                shareTruth()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_nick).setOnClickListener {
            setNick?.invoke()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_report).setOnClickListener {
            reportPlan?.invoke()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            deletePlan?.invoke()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            finishPlan?.invoke()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_start).setOnClickListener {
            restartPlan?.invoke()
            dismissAllowingStateLoss()
        }
        // Builds an invitation link from the repository host, plan id and current uid; e.g. planId
        // 42 and uid u7 give host + "app.jsp?action=invitation&planId=42&userId=u7".
        requireView().findViewById<TextView>(R.id.tv_copy_id).setOnClickListener {
            val pre = Repository.get().urlHost
            val userId = Sdks.account.uid
            val content = "${pre}app.jsp?action=invitation&planId=${plan.planId}&userId=$userId"
            ClipboardUtils.clipboardCopyText(it.context, content)
            ToastUtils.show(it.context, getString(R.string.copy_success))
            dismissAllowingStateLoss()

            // After copying and dismissing, personal plans for non-VIP accounts also trigger
            // uploadPlan; the lambda was read from the field, so dismissing first does not stop
            // it.
            if (plan.type == PlanUtils.TYPE_PERSONAL && !Sdks.account.isVip) {
                uploadPlan?.invoke()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_set_widget).setOnClickListener {
            // Does nothing, and keeps the sheet open, when the plan has no id.
            plan.planId?.let {
                addWidget?.invoke()
                dismissAllowingStateLoss()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_bbs).setOnClickListener {
            bbsPlan?.invoke()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_generate_video).setOnClickListener {
            generateVideo?.invoke()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_share_moment).setOnClickListener {
            // Passes the host's compositeDisposable only when the activity is a CommonActivity,
            // otherwise null.
            ShareUtils.sharePlanMoment(context, plan, (activity as? CommonActivity)?.compositeDisposable)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }

        // Plan creators are recognised by comparing creatorId with this uid in the shared, public
        // and plaza branches.
        val uid = Sdks.account.uid
        // The early return skips both the type rules and the closed-plan check, so in client mode
        // tv_start, tv_bbs and tv_generate_video keep whatever state the layout gives them.
        if (isClientStatus) {
            // 如果是客户端模式，只能显示“举报”
            requireView().findViewById<TextView>(R.id.tv_nick).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_invite).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_report).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_set_widget).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_finish).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_copy_id).visibility = View.GONE
            return
        }
        // Each branch sets only some rows; rows a branch leaves out keep their layout state, e.g.
        // the personal branch never touches tv_finish or tv_start.
        when (plan.type) {
            PlanUtils.TYPE_PERSONAL -> {
                requireView().findViewById<TextView>(R.id.tv_nick).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_invite).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_report).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_set_widget).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_generate_video).visibility = View.VISIBLE
            }
            PlanUtils.TYPE_SUPERVISE -> {
                // 只有执行人可以看到“完成”
                if (plan.iAmExecutor()) {
                    requireView().findViewById<TextView>(R.id.tv_finish).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_finish).visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_invite).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_nick).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_report).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_set_widget).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_generate_video).visibility = View.VISIBLE
            }
            PlanUtils.TYPE_SHARED -> {
                // The creator of a shared plan also gets edit, and gets the bbs row only when the
                // operation config has a non-empty plazaPlan; tv_bbs is never hidden here, so
                // otherwise it stays as the layout sets it.
                if (plan.creatorId == uid) {
                    requireView().findViewById<TextView>(R.id.tv_nick).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_invite).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_report).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_set_widget).visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(HomeState.operationConfig.plazaPlan)) {
                        requireView().findViewById<TextView>(R.id.tv_bbs).visibility = View.VISIBLE
                    }
                } else {
                    // Non-creators of a shared plan keep nickname, invite and delete but lose
                    // edit.
                    requireView().findViewById<TextView>(R.id.tv_nick).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_invite).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_report).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_set_widget).visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.tv_generate_video).visibility = View.VISIBLE
            }
            // Public and plaza plans share one rule set: nobody sees delete, finish, restart or
            // widget, and only the creator sees edit.
            PlanUtils.TYPE_PUBLIC, PlanUtils.TYPE_PLAZA -> {
                if (plan.creatorId == uid) {
                    // 只有创建者可以编辑
                    requireView().findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_report).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_invite).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_nick).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_finish).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_start).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_set_widget).visibility = View.GONE
            }
            PlanUtils.TYPE_COMPANY -> {
                // 如果不是小组管理员，不能点击编辑和删除
                val groupUserInfo = UserState.getUserGroupInfo(plan.groupOrgId ?: "")
                // A null group-info lookup is treated like a non-manager, hiding both edit and
                // delete.
                if (groupUserInfo != null && groupUserInfo.isManager) {
                    requireView().findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_report).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_invite).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_nick).visibility = View.GONE
                // Company plans always show finish here, though the closed-plan check below can
                // still replace it with restart.
                requireView().findViewById<TextView>(R.id.tv_finish).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_start).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_set_widget).visibility = View.VISIBLE
            }
            else -> {
                // Any unrecognised type shows edit, delete, report and invite and hides the rest
                // of the rows it touches.
                requireView().findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_report).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_invite).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_nick).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_finish).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_start).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_set_widget).visibility = View.GONE
            }
        }

        // 如果计划是关闭状态，打开该计划菜单时，将‘已完成’隐藏，显示‘重新启动’
        if (ext?.isClosed == true) {
            // This runs after the type branch so it overrides it; e.g. a closed company plan ends
            // with finish hidden and restart shown even though its branch made finish visible. A
            // null ext counts as not closed.
            requireView().findViewById<TextView>(R.id.tv_finish).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_start).visibility = View.VISIBLE
        }
    }

    /**
     * Company plans invite by groupOrgId, every other type invites with the whole plan; both paths
     * dismiss the sheet afterwards, which the invite handler relies on since it does not dismiss
     * itself.
     */
    private fun shareTruth() {
        if (plan.type == PlanUtils.TYPE_COMPANY) {
            ShareUtils.inviteGroupInPlan(context, plan.groupOrgId, (activity as? CommonActivity)?.compositeDisposable)
        } else {
            ShareUtils.invitePlan(context, plan, (activity as? CommonActivity)?.compositeDisposable)
        }
        dismissAllowingStateLoss()
    }
}
