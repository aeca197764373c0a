/*
 * Finds plan invites not yet dealt with and picks one to show in an "invite you" dialog, posted to
 * popInviteYouDialogLd. The query runs on the IO scheduler and is registered through CommonVM's
 * addDispose.
 */
package com.raldato.plan.vm

import androidx.lifecycle.MutableLiveData
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInviteInfo
import com.effective.android.base.util.LogUtils
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class HomeFragmentVm() : CommonVM() {

    val popInviteYouDialogLd = MutableLiveData<PlanInviteInfo>()

    fun loadUnDealPlanInvite() {
        addDispose(
            Repository.get().loadUnDealPlanInvite().subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                    },
                    onNext = {
                        if (it.isNotEmpty()) {
                            // the last invite not sent by the current user is shown
                            var item: PlanInviteInfo? = null
                            it.forEach {
                                // The current uid is read again on each pass, and every invite is
                                // logged whether it matches or not.
                                if (!it.userId.equals(Sdks.getAccount().uid)) {
                                    item = it
                                }
                                LogUtils.i("HomeFragmentVm", "loadUnDealPlanInvite myuid=${Sdks.getAccount().uid} item.userId=${it.userId} item.targetId=${it.targetId} item.deal=${it.deal}")

                            }
                            // Posts null when every invite was sent by the current user; an empty
                            // result posts nothing at all.
                            popInviteYouDialogLd.postValue(item)
                        }
                    }
                ))
    }

    /**
     * A plain field, not LiveData, so observers are not told of changes; it lasts only as long as
     * this VM.
     */
    var isPopInviteYouDialog = false
}
