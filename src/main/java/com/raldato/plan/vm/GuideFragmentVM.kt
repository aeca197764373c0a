/*
 * Builds the current user's plans from a PlanModel on an IO thread and reports the number created
 * through createPlanLd. createPlanList runs savePlan in the background and posts the list size.
 * savePlan fetches the account uid, asks PlanCreator for the plans and stores them in the
 * Repository. The subscription lives in a CompositeDisposable that onCleared disposes.
 */
package com.raldato.plan.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanModel
import com.raldato.plan.utils.PlanCreator
import com.effective.android.base.rxjava.RxCreator
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class GuideFragmentVM : ViewModel() {

    private val _guideList = MutableLiveData<PlanModel>()
    private val _createPlan = MutableLiveData<Int>()
    private val compositeDisposable = CompositeDisposable()

    private fun savePlan(planModel: PlanModel): List<PlanInfo> {

        val userId = Sdks.getAccount().uid
        val list = PlanCreator.createPlans(userId, planModel)
        // Skips the insert when PlanCreator yields nothing; the empty list still reaches the
        // subscriber, which then posts 0.
        if (list.isNotEmpty()) {
            Repository.get().insertPlan(list)
        }
        return list
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    fun createPlanLd(): LiveData<Int> {
        return _createPlan
    }

    fun createPlanList(planModel: PlanModel) {
        compositeDisposable.add(RxCreator.createFlowable { savePlan(planModel) }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    _createPlan.postValue(0)
                },
                onNext = {
                    _createPlan.postValue(it.size)
                }
            ))
    }

    fun guideList(): LiveData<PlanModel> {
        return _guideList
    }
}
