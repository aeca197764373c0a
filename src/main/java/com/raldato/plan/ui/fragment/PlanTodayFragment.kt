/*
 * Shows today's plans in a three-column grid, with a header row above each category that has
 * plans. The list is rebuilt from two LiveData sources: the category list and today's plan list.
 * Dragging a plan gives it a new order value taken from the nearest plans above and below it that
 * have a positive order, and the view model saves it. Clicks, activity results and pull-to-refresh
 * are passed to PlanFragmentVM, and clock-in results come from a PlanCheckVM shared with the host.
 * The fragment is subscribed to EventBus while its view exists and reloads today's tab on clock-in
 * or display-setting events.
 */
package com.raldato.plan.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.PlanCategory
import com.raldato.plan.data.event.ClockInEvent
import com.raldato.plan.data.event.TodayPlanShowSettingEvent
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.data.state.PlanState
import com.raldato.plan.ui.adapter.CategoryItem
import com.raldato.plan.ui.adapter.FunIntroductionItem
import com.raldato.plan.ui.adapter.IDataItem
import com.raldato.plan.ui.adapter.PlanItem
import com.raldato.plan.ui.adapter.PlanTodayAdapterV2
import com.raldato.plan.ui.adapter.PlanTodayTouchCallback
import com.raldato.plan.vm.PlanCheckVM
import com.raldato.plan.vm.PlanFragmentVM
import com.effective.android.base.ContextProvider
import com.effective.android.base.fragment.BaseVmFragment
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.util.SharePreferencesUtil
import com.effective.android.base.view.refreshlayout.RefreshHeader
import kotlinx.android.synthetic.main.fragment_plan_today.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Collections

class PlanTodayFragment : BaseVmFragment<PlanFragmentVM>() {

    private var planCheckVM: PlanCheckVM? = null
    /**
     * Built on first access, which is in initView.
     */
    private val adapterV2: PlanTodayAdapterV2 by lazy { PlanTodayAdapterV2(context!!) }
    /**
     * Replaced on each list rebuild and also handed to the adapter through setCategoryState.
     */
    var todayCategoryMap: HashMap<Int, ArrayList<PlanAndExt>> = HashMap<Int, ArrayList<PlanAndExt>>()    //以类别id分类后的map

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViewModel()
    }

    override fun getLayoutRes() = R.layout.fragment_plan_today

    private fun initView() {
        rv_plan_today.adapter = adapterV2
        //按条目计算占用的列数
        val gridLayoutManager = GridLayoutManager(context, 3)
        // Each item reports its own width out of 3 columns, so a span of 3 fills a whole row and a
        // span of 1 lets three items share it.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val iDataItem = adapterV2.data[position] as IDataItem
                return iDataItem.getSpanSize()
            }
        }
        rv_plan_today.layoutManager = gridLayoutManager
        val dragYCallback = PlanTodayTouchCallback(adapterV2)
        ItemTouchHelper(dragYCallback).attachToRecyclerView(rv_plan_today)
        dragYCallback.setDragChangedListener { finished, moveLast ->
            //位置计算
            val positionItem = adapterV2.data[moveLast] as IDataItem
            // Null when the dropped item is not a PlanItem; the assignments below are then
            // skipped, but savePlanExt still runs with null.
            val ext = (positionItem as? PlanItem)?.planAndExt?.ext
            //上一个不为0的位置
            var lastV = 0f
            // The range evaluates to moveLast-1 down to 0. Non-plan items such as category headers
            // count as 0 and are skipped.
            for (index in moveLast-1 downTo -1 +1){
                val item = adapterV2.data[index] as IDataItem
                val value = (item as? PlanItem)?.planAndExt?.todayOrderValue ?: 0f
                if(value>0f){
                    lastV = value
                    break
                }
            }
            //下一个不为0的位置
            var nextV = 0f
            for (index in moveLast+1 until adapterV2.data.size){
                val item = adapterV2.data[index] as IDataItem
                val value = (item as? PlanItem)?.planAndExt?.todayOrderValue ?: 0f
                if(value>0f){
                    nextV = value
                    break
                }
            }
            // Example: lastV 4 and nextV 8 give 6. With no positive order above, nextV 8 gives 16.
            // With none below, lastV 4 gives 2. With neither, the result is 0.
            if((lastV<=0|| nextV<=0)){
                if(lastV<=0){
                    ext?.operationTodayOrder = nextV*2
                }else{
                    ext?.operationTodayOrder = lastV/2
                }
            }else{
                ext?.operationTodayOrder = (lastV+nextV)/2
            }
            // The order is saved on every drag callback, but the category change flag is raised
            // only when the drag has finished.
            viewModel.savePlanExt(ext,0)
            if(finished){
                PlanState.updateCategoryChangeFlag(ext)
            }
        }
        adapterV2.setOnPlanClickListener { iDataItem, _ ->
            viewModel.fragmentClickPlan(this,iDataItem,planCheckVM)
        }

        refresh_layout.setRefreshHeader(RefreshHeader(context))
        // A refresh reloads both plans and the tab. The spinner stops when plansTodayLd next
        // emits.
        refresh_layout.setOnRefreshListener {
            viewModel.loadMyPlans()
            viewModel.loadTodayTab()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on resume only when the view model reports the today data as disposed.
        if(viewModel.isTodayDispose()){
            viewModel.loadTodayTab()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initViewModel() {
        // Loading starts before the observer is attached. The observer uses the current plan
        // value, which may still be null, and the list then shows the empty state.
        PlanState.loadCategoryList()
        PlanState.planCategoryLd().observe(this){
            updateTodayPlanList(viewModel.plansTodayLd().value,PlanState.categoryList)
        }
        viewModel.loadTodayTab()
        // Both observers call updateTodayPlanList with the latest value of the other source, so
        // the last one to arrive renders the complete list.
        viewModel.plansTodayLd().observe(this){
            updateTodayPlanList(it,PlanState.categoryList)
            refresh_layout.finishRefresh()
        }
        // Statistics change only how the existing items look, so the list is not rebuilt here.
        HomeState.get().statisticsMapLd().observe(this) {
            //显示统计数据
            adapterV2.notifyDataSetChanged()
        }
        // Shared with the host, and passed on to click handling and activity results.
        planCheckVM = getShareViewModel(PlanCheckVM::class.java)
        planCheckVM?.clockInLd()?.observe(this) {
            // Only a null clock-in result is handled here, as a failure toast.
            if (it == null) {
                //打卡失败提示
                ToastUtils.show(rv_plan_today.context, "打卡失败")
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateTodayPlanList(planList:List<PlanAndExt>?,categoryList:List<PlanCategory>?) {
        // If either plans or categories are null or empty, the adapter is cleared and the empty
        // view is shown.
        if(planList.isNullOrEmpty()||categoryList.isNullOrEmpty()){
            adapterV2.setData(emptyList())
            adapterV2.notifyDataSetChanged()
            rl_empty.visibility = View.VISIBLE
            return
        }
        // Sorts the given list in place before it is grouped by category.
        Collections.sort(planList, PlanAndExt.PlanOperationTodayComparator())
        todayCategoryMap = PlanState.getTodayCategoryMap(planList)
        val dataList = ArrayList<IDataItem>()
        //去除多余的空内容
        val planAndExtList = ArrayList<PlanAndExt>()
        // Headers follow the order of categoryList. Categories with no plans are left out, and
        // plans whose category id is not in categoryList are neither shown nor kept in
        // todayPlanList.
        categoryList.forEach {
            val categoryPlanList = todayCategoryMap.get(it.id)
            if(!categoryPlanList.isNullOrEmpty()){
                val cItem = CategoryItem(it)
                val planItems = ArrayList<PlanItem>(categoryPlanList.size)
                categoryPlanList.forEach { planItems.add(PlanItem(it)) }
                dataList.add(cItem)
                dataList.addAll(planItems)
                planAndExtList.addAll(categoryPlanList)
            }
        }
        // Holds the shown plans in display order.
        PlanState.todayPlanList = planAndExtList
        if(viewModel.showFunIntroduction){
            // The introduction item always comes after every category.
            dataList.add(FunIntroductionItem())
        }
        adapterV2.setData(dataList)
        adapterV2.setCategoryState(todayCategoryMap)
        adapterV2.notifyDataSetChanged()
        if(todayCategoryMap.size==0){
            rl_empty.visibility = View.VISIBLE
        }else{
            rl_empty.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the registration in onCreateView, so events are received only while the view
        // exists.
        EventbusUtils.unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.fragmentOnActivityResult(this,requestCode, resultCode, data, planCheckVM)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        EventbusUtils.register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ClockInEvent) {
        // Reloads only when finished plans are hidden. The default is true, so with no stored
        // setting nothing reloads.
        val showPlanDone = SharePreferencesUtil.getBoolean(ContextProvider.getGlobalContext(),"plan_arrange_show_plan_done",true)
        if (!showPlanDone) {
            viewModel.loadTodayTab()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TodayPlanShowSettingEvent) {
        viewModel.loadTodayTab()
    }
    override fun getViewModelClass() = PlanFragmentVM::class.java
}
