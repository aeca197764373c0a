/*
 * Shows an invitation to join a plan and records the user's answer. On setup it loads the plan and
 * the inviter at the same time on background threads. The plan reaches the UI through a LiveData
 * and the user through a main-thread callback, and each one rewrites the title from the shared
 * nickName and planName fields. Accepting joins the plan and stores the plan loaded earlier, while
 * declining marks the invite "no". All subscriptions go into one CompositeDisposable, which is
 * released in onDestroy.
 */
package com.raldato.plan.ui.dialog

import com.effective.android.base.view.dialog.AbsDialogFragment
import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.data.state.HomeState
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.util.dp
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import android.widget.TextView
import android.widget.Toast

class InviteYouDialog(val planId: String?, val userId: String?, val _dismiss: () -> Unit) :
    AbsDialogFragment() {

    companion object {
        const val TAG = "InviteYouDialog"
    }

    /**
     * Shown in the title until updateUserInfo replaces it with the loaded nickname.
     */
    var nickName: String = "孙燕姿"
    /**
     * Replaced only when the loaded plan has a non-empty title.
     */
    var planName: String = "小计划"
    /**
     * Nullable so onDestroy can drop it; any later add is skipped by the safe call.
     */
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()
    private val _getPlanLd = MutableLiveData<PlanInfo>()
    /**
     * Set by syncPlan on the io thread and read by joinPlan. It stays null until a plan with a
     * planId arrives.
     */
    private var planInfo: PlanInfo? = null

    // Joins the plan, stores it locally and marks the invite as accepted
    private fun joinPlan(planId: String?) {
        planId ?: return
        Repository.get().joinPlan(planId).map {
            Log.d(
                TAG,
                "joinPlan: result:${it.isSuccess};${it.data};${it.errorCode};${it.errorMsg}"
            )
            if (!it.isSuccess) {
                // Still marked handled, as InviteYouToPlanDialog does, so the invite does not pop
                // up again; the rejected join is not stored and goes to the error path.
                Repository.get().updatePlanInvite(planId, "yes")
                throw IllegalStateException("${it.errorMsg}")
            }
            // Null when the plan has not loaded yet or had no planId. In that case nothing is
            // stored locally, but the invite is still marked as accepted.
            planInfo?.let { it1 -> Repository.get().insertPlan(it1) }
            Repository.get().updatePlanInvite(planId, "yes")
        }
            .compose(RxSchedulers.flowableIoToMain<Unit>())
            .subscribe({
                dismiss()
                _dismiss()
            }, {
                it.printStackTrace()
                context?.let { c -> Toast.makeText(c, "${it.message}", Toast.LENGTH_SHORT).show() }
                dismiss()
                _dismiss()
            }).also { compositeDisposable?.add(it) }
    }

    @SuppressLint("CheckResult")
    private fun syncUserInfo(userId: String) {
        Repository.get().getUser(userId).compose(RxSchedulers.flowableIoToMain<UserInfo>()).subscribe({
            updateUserInfo(it)
        }, {
            it.printStackTrace()
        }).also { compositeDisposable?.add(it) }
    }

    private fun syncPlan(planId: String) {
        // A null plan throws here and ends in onError. A plan without a planId is passed on but is
        // neither kept nor shown.
        Repository.get().getPlan(planId).map { it!! }.doOnNext { planInfo ->
            planInfo.planId?.let {
                this.planInfo = planInfo
                // Uses postValue because this runs on the io thread; the observer in initView
                // receives it on the main thread.
                _getPlanLd.postValue(planInfo)
            }
        }
            .subscribeOn(Schedulers.io()).subscribeBy(onError = {
                it.printStackTrace()
                Log.d(TAG, "syncPlan: error")
            }, onNext = {
                Log.d(TAG, "syncPlan: success")
            }).let { compositeDisposable?.add(it) }
    }

    override fun layout(): Int {
        return R.layout.dialog_plan_invite_you
    }

    /**
     * Rebuilt on every read, so whichever load finishes last shows both current names.
     */
    val title get() = nickName + "邀请你加入计划【" + planName + "】"

    override fun initView() {
        // Both loads start together and can finish in either order.
        planId?.let { syncPlan(it) }
        userId?.let { syncUserInfo(it) }
        _getPlanLd.observe(this, Observer {
            // assetId goes through toInt for the HomeState.assetMap lookup. A missing asset passes
            // a null url to the image loader.
            val asset = HomeState.assetMap[it.assetId?.toInt()]
            ImageLoadUtils.loadImage(
                requireView().findViewById(R.id.iv_plan),
                asset?.url
            )
            if (!TextUtils.isEmpty(it.title)) {
                planName = it.title!!
            }
            requireView().findViewById<TextView>(R.id.tv_title).text = title
        })
        requireView().findViewById<TextView>(R.id.tv_get).setOnClickListener {
            joinPlan(planId)
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // The update runs asynchronously, and the dialog closes without waiting for it.
            refusePlan(planId)
            dismiss()
            _dismiss()
        }
    }

    // Marks the invite as declined
    private fun refusePlan(planId: String?) {
        planId ?: return
        RxCreator.createFlowable {
            Repository.get().updatePlanInvite(planId, "no")
        }.compose(RxSchedulers.flowableIoToMain()).subscribe({
            Log.d(TAG, "refusePlan: success:$it")
        }, {
            it.printStackTrace()
            Log.d(TAG, "refusePlan: error")
        }).also { CompositeDisposable().add(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels pending loads and joins, so their callbacks stop running after the
        // fragment is destroyed.
        compositeDisposable?.let { it.dispose();compositeDisposable = null }
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.apply {
            setGravity(Gravity.CENTER)
            val layoutParams = attributes
            // Gives a fixed 275 x 234 dp centered window. The transparent background leaves only
            // the layout's own drawing visible.
            layoutParams?.width = 275f.dp()
            layoutParams?.height = 234f.dp()
            attributes = layoutParams
            setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    /**
     * Called on the main thread from syncUserInfo. It sets the avatar and puts the nickname into
     * the title.
     */
    fun updateUserInfo(userInfo: UserInfo) {
        ImageLoadUtils.loadImage(requireView().findViewById(R.id.iv_user), userInfo.avatar)
        nickName = userInfo.nickname
        requireView().findViewById<TextView>(R.id.tv_title).text = title
    }
}
