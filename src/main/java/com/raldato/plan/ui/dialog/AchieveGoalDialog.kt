/*
 * Shows a centred reward dialog once a goal is reached: it displays the plan's reward text in a
 * bundled font and, while building its views, sends a "yes" setting for the reward's rid on the io
 * scheduler. The companion keeps one dialog at a time. instanceShow reuses that dialog unless its
 * owner activity is destroyed, and onStop clears it so the next call builds a fresh one.
 */
package com.raldato.plan.ui.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import com.raldato.plan.R
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_achieve_goal.*

/**
 * 达成目标 弹窗
 * @param iAmExecutor 我是否是执行者
 * @param plan 提供给奖励使用
 */
class AchieveGoalDialog(
    context: Context,
    val iAmExecutor: Boolean,
    val plan: PlanInfo
) : AppCompatDialog(context) {

    // Only an Activity context sets an owner; with any other context, instanceShow can never see
    // the owner as destroyed.
    init {
        (context as? Activity)?.let { setOwnerActivity(it) }
    }

    var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    fun initView() {
        val typeface = Typeface.createFromAsset(context?.assets, "AlibabaPuHuiTi-2-115-Black.ttf")
        tv_title.typeface = typeface
        tv_reward_content.typeface = typeface

        tv_reward_content.text = plan.reward?.rewardContent

        // plan.reward and its rid must both be non-null, or the !! throws before the request
        // starts; failures of the request are only logged.
        Repository.get()
            .updateUserSettingRx(plan.reward?.rid!!, "yes")
            .subscribeOn(Schedulers.io())
            .subscribeBy(onNext = {

            }, onError = {
                Log.e("AchieveGoalDialog", "updateUserSettingRx failed", it)
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_achieve_goal)

        window?.let {
            it.setGravity(Gravity.CENTER)
            it.attributes?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT

            // A transparent window background leaves only the layout's own drawing visible.
            it.setBackgroundDrawableResource(android.R.color.transparent)
        }

        initView()
    }

    override fun onStop() {
        super.onStop()

        compositeDisposable?.dispose()
        compositeDisposable = null
        // A closed dialog is let go, so the next reward gets its own context and plan.
        dialog = null
    }

    companion object {
        /**
         * The dialog on screen, if any.
         */
        var dialog: AchieveGoalDialog? = null

        fun instanceShow(context: Context, iAmExecutor: Boolean, plan: PlanInfo) {
            // A dialog that is still live is kept, even if the context or plan passed now are
            // different.
            if (dialog == null || dialog?.ownerActivity?.isDestroyed == true) {
                dialog = AchieveGoalDialog(context, iAmExecutor, plan)
            }
            if (dialog != null && dialog?.isShowing?.not()!!) {
                dialog?.show()
            }
        }
    }
}
