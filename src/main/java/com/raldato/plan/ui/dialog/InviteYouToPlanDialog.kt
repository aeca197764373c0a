/*
 * Shows an invitation to join a plan and handles the user's answer to it. When initView runs, it
 * makes three calls that run in parallel. The first looks for the plan in the local store, and if
 * it is already there it opens the detail screen and closes. The second loads the plan from the
 * server into planInfo and _getPlanLd. The third loads the inviter's avatar and nickname.
 * Accepting joins through Repository and cancelling marks the invite "no". Every close path except
 * the kick-login path follows dismiss() with _dismiss, and onDestroy disposes compositeDisposable.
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
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.data.event.KickLoginEvent
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.activity.PlanDetailActivity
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

/**
 * When inviteType is 2, joinPlan passes true to Repository.joinPlan and title uses the first
 * phrase. Any other value, including null, takes the other branch.
 */
class InviteYouToPlanDialog(
    val planId: String?,
    val userId: String?,
    val inviteType: Int? = 0,
    val _dismiss: () -> Unit
) : AbsDialogFragment() {

    /**
     * Sets the base class's recreated flag. Because both ids are null, initView starts no loads,
     * and the buttons find no plan id to act on.
     */
    constructor() : this(null, null, 0, {}) { recreated = true }

    companion object {
        const val TAG = "InviteYouToPlanDialog"
    }

    /**
     * Only syncPlan assigns this. If the user taps accept before that load finishes, joinPlan
     * takes its failure branch and shows a toast.
     */
    private var planInfo: PlanInfo? = null

    /**
     * These placeholders are shown until the user info and the plan title arrive, which can happen
     * in either order.
     */
    var nickName = "小计划"
    var planName = "计划"

    /**
     * This is nullable so that onDestroy can drop it. After that, the ?.add calls subscribe
     * nothing.
     */
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    override fun layout() = R.layout.dialog_plan_invite_you

    override fun initView() {

        // checkLocal and syncPlan run at the same time. A local hit closes the dialog whatever the
        // server returns.
        planId?.run {
            checkLocal(this)
            syncPlan(planId)
        }
        userId?.run {
           syncUserInfo(userId)
        }

        // _getPlanLd is filled with postValue, so this observer runs on the main thread. A null
        // value covers both a missing plan and an error reply.
        _getPlanLd.observe(this) { plan: PlanInfo? ->

            if (plan == null) {
                ToastUtils.show(
                    ContextProvider.getGlobalContext(),
                    getString(R.string.plan_not_exist)
                )
                dismiss()
                _dismiss.invoke()
                return@observe
            }
            // assetId is converted to Int to use as the key. If the key is missing or cannot be
            // converted, the url is null.
            val drawable = HomeState.assetMap[plan.assetId?.toInt()]
            ImageLoadUtils.loadImage(
                requireView().findViewById<RoundedImageView>(R.id.iv_plan),
                drawable?.url
            )
            // A null or empty title keeps the previous planName.
            plan.title?.takeIf { !TextUtils.isEmpty(it) }?.let {
                planName = it
            }
            requireView().findViewById<TextView>(R.id.tv_title).text = title
        }

        requireView().findViewById<TextView>(R.id.tv_get).setOnClickListener {
            joinPlan(planId)
        }

        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            refusePlan(planId)
            dismiss()
            _dismiss.invoke()
        }
    }

    val title: String
        get() {
            // For example, with nickName "A", inviteType 2 and planName "B", this gives "A"
            // followed by the first phrase and then "【B】".
            return nickName + (if (inviteType == 2) "邀请你监督ta" else "邀请你加入计划") + "【$planName】"
        }

    private fun checkLocal(planId: String) {
        compositeDisposable?.add(RxCreator.createFlowable {
            Repository.get().loadPlanSync(planId)
        }.doOnNext {
            if (it != null) {
                Repository.get().updatePlanInvite(planId, "yes")
            }
        }.compose(RxSchedulers.flowableIoToMain()).subscribe({
            // A null result means the plan is not stored locally, so the dialog stays open.
            it?.run {
                PlanDetailActivity.start(context, this)
                dismiss()
                _dismiss.invoke()
            }
        }, {
            it.printStackTrace()
        })
        )
    }

    private fun joinPlan(planId: String?) {
        planId ?: return
        compositeDisposable?.add(
            Repository.get().joinPlan(
                planId, (inviteType == 2)
            ).map {
                LogUtils.d(TAG, "joinPlan: result:${it.isSuccess()};${it.data};${it.errorCode};${it.errorMsg}")
                //无论成功或失败，都需要取消掉标记
                Repository.get().updatePlanInvite(planId, "yes")
                // The result is false when planInfo has not loaded yet or when the server reports
                // failure. In that case the toast falls back to plan_not_exist if errorMsg is
                // null.
                if (planInfo != null && it.isSuccess()) {
                    Repository.get().insertPlan(planInfo!!)
                    true
                } else {
                    ToastUtils.show(ContextProvider.getGlobalContext(), it.errorMsg?: getString(R.string.plan_not_exist))
                    false
                }
            }.compose(RxSchedulers.flowableIoToMain()).subscribe({
                if (it) {
                    PlanDetailActivity.start(context, planInfo)
                }
                // The dialog closes whether or not the join succeeded.
                dismiss()
                this._dismiss.invoke()
            }, {
                it.printStackTrace()
                dismiss()
                this._dismiss.invoke()
            })
        )
    }

    private fun refusePlan(planId: String?) {
        planId ?: return
        // This uses a new CompositeDisposable instead of the shared one, so onDestroy does not
        // dispose it and the "no" write can finish after the dialog closes.
        CompositeDisposable().add(
            RxCreator.createFlowable {
                Repository.get().updatePlanInvite(planId, "no")
            }.compose(RxSchedulers.flowableIoToMain()).subscribe({
                LogUtils.d(TAG, "refusePlan: success:${it}")
            }, {
                it.printStackTrace()
                LogUtils.d(TAG, "refusePlan: ${"error"}")
            })
        )
    }

    /**
     * postValue is used because syncPlan's doOnNext runs on an io thread.
     */
    private val _getPlanLd = MutableLiveData<PlanInfo?>()
    private fun syncPlan(planId: String) {
        compositeDisposable?.add(
            Repository.get().getPlanV2(planId).doOnNext {
                // getPlanV2 answers an error (206, 209, 101) as a plan with an empty planId
                if (it == null || it.planId.isNullOrEmpty()) {
                    Repository.get().updatePlanInvite(planId, "no")
                    planInfo = null
                    _getPlanLd.postValue(null)
                } else {
                    planInfo = it
                    _getPlanLd.postValue(it)
                }
            }.subscribeOn(Schedulers.io())
                .subscribe({
                    LogUtils.d(TAG, "syncPlan: ${"success"}")
                }, {
                    it.printStackTrace()
                    LogUtils.d(TAG, "syncPlan: error")
                })
        )
    }

    @SuppressLint("CheckResult")
    private fun syncUserInfo(userId: String) {
        compositeDisposable?.add(Repository.get().getUser(userId).compose(RxSchedulers.flowableIoToMain())
            .subscribe({ userInfo ->
                updateUserInfo(userInfo)
            }, {
                // This matches on the exact message text. In this case the dialog closes without
                // calling _dismiss and posts KickLoginEvent instead.
                if ("kick login(errorCode=101)" == it.message) {
                    dismiss()
                    EventbusUtils.post(KickLoginEvent())
                } else {
                    it.printStackTrace()
                }
            }))
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops pending loads, so their callbacks do not call requireView after the
        // fragment is destroyed.
        if (compositeDisposable != null) {
            compositeDisposable!!.dispose()
            compositeDisposable = null
        }
    }

    override fun onStart() {
        super.onStart()
        // Tapping outside does not close the dialog. The window is centered at a fixed 275 by 234
        // dp with a transparent background, so only the layout's own shape shows.
        dialog?.setCanceledOnTouchOutside(false);
        val attributes = dialog?.window?.attributes
        dialog?.window?.setGravity(Gravity.CENTER)
        attributes?.width = dp(275f)
        attributes?.height = dp(234f)
        dialog?.window?.attributes = attributes
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * This is called on the main thread through flowableIoToMain. It rebuilds the title with
     * whatever planName holds at that moment.
     */
    fun updateUserInfo(userInfo: UserInfo) {
        ImageLoadUtils.loadImage(
            requireView().findViewById<RoundedImageView>(R.id.iv_user),
            userInfo.avatar
        )
        nickName = userInfo.nickname
        requireView().findViewById<TextView>(R.id.tv_title).text = title
    }
}
