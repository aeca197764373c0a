/*
 * Shows a centered dialog that invites the user to join a group, filling in the inviter's avatar
 * and name and the group's icon and title from the repository. initView starts the group and user
 * loads only for ids that are set. The group result reaches the views through a LiveData posted
 * from a background thread, while user info comes back on the main thread. The accept button runs
 * joinGroup and the cancel button runs refusePlan; both paths then dismiss and call _dismiss. The
 * tracked subscriptions are held in a CompositeDisposable that onDestroy disposes.
 */
package com.raldato.plan.ui.dialog

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.data.bean.team.GroupInfo
import com.raldato.plan.data.event.KickLoginEvent
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.dp
import com.effective.android.base.view.dialog.AbsDialogFragment
import com.effective.android.base.view.roundimage.RoundedImageView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class InviteYouToGroupDialog(
    val groupId: String?,
    val userId: String?,
    val _dismiss: () -> Unit,
    val _join: () -> Unit
) : AbsDialogFragment() {

    /**
     * Used when the fragment is recreated without arguments: both ids are null, so initView starts
     * no load and the callbacks do nothing.
     */
    constructor() : this(null, null, {}, {}) { recreated = true }

    companion object {
        const val TAG = "InviteYouToGroupDialog"
    }

    private var groupInfo: GroupInfo? = null
    /**
     * Both names start as the app name, so the title reads sensibly before the loads finish or
     * when a load returns no name.
     */
    var nickName: String = ContextProvider.getGlobalApplication().getString(R.string.app_name)
    var groupName: String = ContextProvider.getGlobalApplication().getString(R.string.app_name)

    /**
     * Nullable so onDestroy can drop it. Once it is null, each compositeDisposable?.add call skips
     * its argument, so no new request is even subscribed.
     */
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    /**
     * A null value means the group does not exist, and the observer in initView closes the dialog
     * when it sees one.
     */
    private val _getGroupLd = MutableLiveData<GroupInfo>()

    private fun joinGroup() {
       groupId ?: return
        //入群
        compositeDisposable?.add(Repository.get().joinGroup(groupId)
            .map { result ->
                LogUtils.d(TAG, "joinPlan: result:" + result.isSuccess()
                        + ";" + result.getData()
                        + ";" + result.getErrorCode()
                        + ";" + result.getErrorMsg()
                )
                // The server's answer decides, also when the group detail has not loaded yet. On
                // failure its error message is shown, falling back to the group-not-exist text.
                if (result.isSuccess()) {
                    //不做任何提示
                    _join.invoke()
                } else {
                    //群不存在
                    ToastUtils.show(ContextProvider.getGlobalContext(), result.getErrorMsg() ?: getString(R.string.group_not_exist))
                }
                // The invite is marked "yes" after either outcome, before the result moves on to
                // the subscriber.
                Repository.get().updatePlanInvite(groupId , "yes")
            }
            .compose(RxSchedulers.flowableIoToMain())
            .subscribe({
                // Success and error end the same way: the dialog closes and the caller is
                // notified.
                dismiss()
                _dismiss.invoke()
            }) { throwable ->
                throwable.printStackTrace()
                dismiss()
                _dismiss.invoke()
            })
    }

    private fun refusePlan() {
        groupId ?: return
        // This disposable is not kept, so onDestroy cannot cancel it and the "no" update still
        // completes after the dialog has closed.
        CompositeDisposable().add(RxCreator.createFlowable {
            Repository.get().updatePlanInvite(groupId , "no")
        }.compose(RxSchedulers.flowableIoToMain())
            .subscribe({
                LogUtils.d(TAG , "refusePlan: success:$it")
            }) {
                it.printStackTrace()
                LogUtils.d(TAG , "refusePlan: error")

            })
    }

    private fun syncGroup() {
        // The !! relies on initView calling this only when groupId is non-null.
        compositeDisposable?.add(Repository.get().getGroupDetail(groupId!!)
            .doOnNext { result ->
                if (result != null && result.gid != null) {
                    groupInfo = result
                    // postValue is used because this code runs on the io scheduler, not the main
                    // thread.
                    _getGroupLd.postValue(result)
                } else {
                    // A null result or a result without gid counts as a missing group: the invite
                    // is marked "no" and null is posted.
                    Repository.get().updatePlanInvite(groupId , "no")
                    groupInfo = null
                    _getGroupLd.postValue(null)
                }
            }
            .subscribeOn(Schedulers.io())
            .subscribe({
                LogUtils.d(TAG, "syncGroup: success")
            }, {
                it.printStackTrace()
                LogUtils.d(TAG, "syncGroup: error")
            })
        )
    }

    @SuppressLint("CheckResult")
    private fun syncUserInfo() {
        userId ?: return
        compositeDisposable?.add(Repository.get().getUser(userId)
            .compose(RxSchedulers.flowableIoToMain())
            .subscribe({
                updateUserInfo(it)
            }) {
                // A kicked login is recognised only by this exact message text. The dialog closes
                // and a KickLoginEvent is posted for other code to handle.
                if (it.message == "kick login(errorCode=101)") {
                    dismiss()
                    EventbusUtils.post(KickLoginEvent())
                } else {
                    it.printStackTrace()
                }
            })
    }

    fun getTitle() : String{
        // Called after each load, so whichever load finishes last leaves a title with both names.
        // Example: nickname A and group B give A + invite text + B + "】".
        return nickName + ContextProvider.getGlobalApplication().getString(R.string.invite_you_to_join_team_) + groupName + "】"
    }

    override fun layout(): Int {
        return R.layout.dialog_plan_invite_you
    }

    override fun initView() {

        if (groupId != null) {
            syncGroup()
        }

        if (userId != null) {
            syncUserInfo()
        }

        _getGroupLd.observe(this) { group ->
            if (group == null) {
                ToastUtils.show(ContextProvider.getGlobalContext(), getString(R.string.plan_not_exist))
                dismiss()
                _dismiss.invoke()
            } else {
                val ivPlan: RoundedImageView = requireView().findViewById(R.id.iv_plan)
                ImageLoadUtils.loadImage(ivPlan, group.icon)
                if (!TextUtils.isEmpty(group.title)) {
                    // An empty title keeps the previous groupName, the app name by default.
                    groupName = group.title!!
                }
                requireView().findViewById<TextView>(R.id.tv_title).text = getTitle()
            }
        }

        requireView().findViewById<TextView>(R.id.tv_get).setOnClickListener {
            joinGroup()
        }

        // The refusal update is started but not awaited; the dialog closes at once.
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            refusePlan()
            dismiss()
            _dismiss.invoke()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (compositeDisposable != null) {
            // Disposing cancels the pending group, user and join requests, so their callbacks do
            // not touch views after destruction.
            compositeDisposable!!.dispose()
            compositeDisposable = null
        }
    }

    override fun onStart() {
        super.onStart()
        // Outside taps cannot close the dialog, so only the two buttons close it, and each one
        // leads to _dismiss.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.apply {
            this@apply.setGravity(Gravity.CENTER)
            this@apply.attributes?.width = 275f.dp()
            this@apply.attributes?.height = 234f.dp()
            // Assigning the attributes back applies the new width and height to the window.
            this@apply.attributes = this@apply.attributes
            this@apply.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    /**
     * Replaces the inviter avatar and nickname, then rebuilds the title with the current group
     * name.
     */
    fun updateUserInfo(userInfo: UserInfo) {
        val ivPlan: RoundedImageView = requireView().findViewById(R.id.iv_user)
        ImageLoadUtils.loadImage(ivPlan, userInfo.avatar)
        this@InviteYouToGroupDialog.nickName = userInfo.nickname
        requireView().findViewById<TextView>(R.id.tv_title).text = getTitle()
    }
}
